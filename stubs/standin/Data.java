// Stand-in data: the two unlock files that the stand-in game server serves at start-up. A small
// set whose names are keys of the app's *Data maps.
package standin;

class Data {
  static String weapon(String name, int rank, String ladder, int ui, String inner) {
    return "<weapon sName=\"" + name + "\" iUnlockAtRank=\"" + rank + "\" sRankLadder=\"" + ladder + "\"><UIInfo selUIType=\"" + ui + "\"/>"
        + inner + "</weapon>";
  }

  static String mods(String weapon) {
    return "<mod sName=\"default\"/><mod sName=\"" + weapon + "_Power\"><UIInfo selUIType=\"101\"/></mod>"
        + "<mod sName=\"" + weapon + "_Range\"><UIInfo selUIType=\"102\"/></mod>"
        + "<mod sName=\"" + weapon + "_Control\"><UIInfo selUIType=\"103\"/></mod>";
  }

  static String upgrade(String rank, int ui) {
    return "<upgrade sName=\"u" + ui + "\" iUnlockAtRank=\"" + rank + "\"><UIInfo selUIType=\"" + ui + "\"/></upgrade>";
  }

  static String primary(String name, int rank, int ui) {
    return weapon(name, rank, "Primary", ui, mods(name) + upgrade("0", 101) + upgrade("4", 102) + upgrade("0", 201) + upgrade("2", 202)
        + upgrade("1", 301) + upgrade("6", 302) + upgrade("0", 401) + upgrade("8", 402));
  }

  static String item(String tag, String name, int rank, int ui, String extra) {
    return "<" + tag + " sName=\"" + name + "\" iUnlockAtRank=\"" + rank + "\"" + extra + "><UIInfo selUIType=\"" + ui + "\"/></" + tag + ">";
  }

  static final String UNLOCKS = "<?xml version=\"1.0\" encoding=\"utf-8\"?><unlockservice><weapons>"
      + primary("AK47", 0, 101) + primary("FAMAS", 7, 102)
      + primary("MP5", 0, 201) + primary("VZ61", 3, 202)
      + primary("SPAS12", 2, 301) + primary("M133", 12, 302)
      + weapon("KW1911", 0, "Secondary", 401, upgrade("0", 101) + upgrade("3", 401))
      + weapon("DesertEagle", 3, "Secondary", 402, upgrade("2", 101))
      + "</weapons><assets>"
      + item("asset", "FragGrenade", 0, 101, " NumRequiredSlots=\"1\"") + item("asset", "Molotov", 2, 102, " NumRequiredSlots=\"1\"")
      + item("asset", "FragGrenadeX2", 4, 103, " NumRequiredSlots=\"4\"")
      + item("asset", "LightBodyArmor", 0, 201, " NumRequiredSlots=\"1\"") + item("asset", "FlakVest", 9, 202, " NumRequiredSlots=\"1\"")
      + item("asset", "IED", 1, 301, " NumRequiredSlots=\"1\"") + item("asset", "ProximityMine", 3, 302, " NumRequiredSlots=\"1\"")
      + "</assets><skills>"
      + item("skill", "FasterReload", 0, 101, "") + item("skill", "QuickDraw", 4, 102, "")
      + item("skill", "FasterMovement", 0, 201, "") + item("skill", "BloodLust", 8, 202, "")
      + item("skill", "Medic", 1, 301, "") + item("skill", "Scout", 3, 302, "")
      + "</skills><tactics>"
      + item("tactic", "HealthBoost", 0, 101, "") + item("tactic", "Focus", 2, 102, "") + item("tactic", "Haste", 11, 103, "")
      + "</tactics></unlockservice>";

  static String base(String name, String extra, String... subs) {
    StringBuilder s = new StringBuilder("<BaseType sName=\"" + name + "\"" + extra + ">");
    for (String sub : subs) {
      s.append(sub.startsWith("<") ? sub : "<SubType sName=\"" + sub + "\"/>");
    }
    return s.append("</BaseType>").toString();
  }

  static String stats(String name, double range, double damage, double accuracy, double rate, double mobility) {
    return "<SubType sName=\"" + name + "\"><UIAttribute selAttribute=\"1\" Value=\"" + range + "\"/><UIAttribute selAttribute=\"2\" Value=\""
        + damage + "\"/><UIAttribute selAttribute=\"3\" Value=\"" + accuracy + "\"/><UIAttribute selAttribute=\"4\" Value=\"" + rate
        + "\"/><UIAttribute selAttribute=\"5\" Value=\"" + mobility + "\"/></SubType>";
  }

  static final String SETTINGS = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CUnlockUISettings><Weapons>"
      + base("AssaultRifle", " bIsSecondaryWeapon=\"0\"", stats("AK47", 0.6, 0.7, 0.5, 0.6, 0.5), stats("FAMAS", 0.5, 0.5, 0.7, 0.8, 0.6))
      + base("Undefined", " bIsSecondaryWeapon=\"0\"", stats("Prototype", 1, 1, 1, 1, 1))
      + base("SMG", " bIsSecondaryWeapon=\"0\"", stats("MP5", 0.4, 0.4, 0.6, 0.8, 0.8), stats("VZ61", 0.3, 0.3, 0.5, 0.9, 0.9),
          stats("Prototype", 1, 1, 1, 1, 1))
      + base("Shotgun", " bIsSecondaryWeapon=\"0\"", stats("SPAS12", 0.2, 0.9, 0.3, 0.3, 0.6), stats("M133", 0.2, 0.8, 0.4, 0.4, 0.6))
      + base("Handgun", " bIsSecondaryWeapon=\"1\"", stats("KW1911", 0.3, 0.4, 0.6, 0.5, 0.9), stats("DesertEagle", 0.4, 0.7, 0.5, 0.3, 0.8))
      + "</Weapons><Upgrades>"
      + base("Scope", "", stats("RedDot", 0, 0, 0.1, 0, 0), stats("Marksman", 0.1, 0, 0.15, 0, -0.05))
      + base("Ammo", "", stats("HollowPoint", 0, 0.1, 0, 0, 0), stats("ArmorPiercing", 0.05, 0.05, 0, 0, 0))
      + base("Magazine", "", stats("LargeMagazines", 0, 0, 0, 0, -0.1), stats("QuickFire", 0, 0, -0.05, 0.1, 0))
      + base("Front", "", stats("Silencer", -0.1, -0.05, 0, 0, 0), stats("LongBarrel", 0.15, 0, 0.05, 0, -0.05))
      + "</Upgrades><WeaponMods>"
      + base("Primary", "", stats("Power", 0, 0.1, 0, 0, 0), stats("Range", 0.1, 0, 0, 0, 0), stats("Control", 0, 0, 0.1, 0, 0))
      + "</WeaponMods><Assets>"
      + base("Throwable", "", "FragGrenade", "Molotov", "FragGrenadeX2") + base("Armor", "", "LightBodyArmor", "FlakVest")
      + base("Gadget", "", "IED", "ProximityMine")
      + "</Assets><Skills>"
      + base("Weapon", "", "FasterReload", "QuickDraw") + base("Hunter", "", "FasterMovement", "BloodLust") + base("Support", "", "Medic", "Scout")
      + "</Skills><Tactics>"
      + base("Triggered", "", "HealthBoost", "Focus", "Haste")
      + "</Tactics></CUnlockUISettings>";
}
