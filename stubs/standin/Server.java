// Stand-in for the game server and the sign-in service that the app calls. One small HTTPS server
// on 127.0.0.1:443 (the JVM's hosts file maps the service names here) with in-memory state for
// the run: a few accounts, their decoding servers, loadouts, stats, challenges, maps and mini game
// counts, so that what a job does shows in later reads. Not the real services.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
  /** One account of the sign-in service and its player on the game server. */
  public static class Player {
    public final String name, password, pid;
    public final Map<String, String> platformNames = new HashMap<>();
    public int xp = 4500, level = 5;
    public final List<Player> friends = new ArrayList<>();
    // decoding: data items per entity type, the three machines, gifts, mod tiers and speed boosts
    public final int[] data = {3, 2, 0, 1, 1};
    public final long[] machineStart = new long[3];
    public final int[] machineType = {-1, -1, -1};
    public final Reward[] machineReward = new Reward[3];
    public final boolean[] machineUnlocked = {true, false, false};
    public final List<Gift> gifts = new ArrayList<>();
    public final Map<String, Integer> modTiers = new LinkedHashMap<>();
    public String boostFrom = null;
    public boolean inGame = false;
    // stats, challenge progress (null: no challenges), medals and published maps
    public String weapons = "{\"1\":{\"level\":1,\"weapon_kill\":0,\"weapon_shots_fired\":0,\"weapon_shots_hit\":0}}";
    public int[] daily = {10, 5, 0, 2, 1}, weekly = {50, 25, 3, 0, 4};
    public String medals = "", maps = "";
    public long boostStart = 0;
    public int rewardsUsed = 2, hintsUsed = 0;
    // loadouts by id: their name and the loadout JSON the app sent
    public final Map<String, String[]> loadouts = new LinkedHashMap<>();

    Player(String name, String password, String pid) {
      this.name = name;
      this.password = password;
      this.pid = pid;
    }
  }

  /** A decoding reward: XP, or a weapon mod of a tier that sells for xp. */
  public static class Reward {
    final int id, xp, tier;
    final String mod;
    final boolean boost;

    public Reward(int id, int xp, String mod, int tier, boolean boost) {
      this.id = id;
      this.xp = xp;
      this.mod = mod;
      this.tier = tier;
      this.boost = boost;
    }

    String info() {
      return mod == null ? "{\"selType\":0,\"XP\":" + xp + "}"
          : "{\"selType\":1,\"ID\":\"Intel_Mod_" + mod + "_" + tier + "\",\"SellValue\":" + xp + "}";
    }
  }

  public static class Gift {
    final int id;
    final Player from;
    final Reward reward;
    boolean isNew = true;

    public Gift(int id, Player from, Reward reward) {
      this.id = id;
      this.from = from;
      this.reward = reward;
    }
  }

  /** The reward each data type decodes to, with the decoding time of that type. */
  static Reward reward(int type) {
    int id = ++rewardCount;
    switch (type) {
      case 1: return new Reward(id, 300, "AK47_Power", 4, true);
      case 2: return new Reward(id, 1500, null, 0, false);
      case 3: return new Reward(id, 200, "MP5_Range", 1, false);
      case 4: return new Reward(id, 500, "FAMAS_Control", 5, false);
      default: return new Reward(id, 750, null, 0, false);
    }
  }

  static int rewardCount = 5000, loadoutCount = 100;
  /** The mini game's levels by id. */
  public static final Map<String, Grid> levels = new LinkedHashMap<>();
  static final Random random = new Random(7);
  static final String NEW_LOADOUT = "{\"primary\":{\"wpn\":1,\"att\":[],\"mod\":0},\"secondary\":{\"wpn\":7,\"att\":[]},"
      + "\"assets\":[],\"skills\":[],\"tactics\":[]}";
  public static final Map<String, Player> players = new LinkedHashMap<>();
  public static final Map<String, Player> tokens = new HashMap<>();
  static int tokenCount = 0;
  /** Seconds added to the real clock, to let time pass on the server. */
  public static long clockOffset = 0;
  /** Time stamp of the unlock data files. */
  public static long dataTime = 2;
  /** Every request path seen, in order, with its form pairs. */
  public static final List<String> requests = new ArrayList<>();

  static HttpsServer server;

  public static synchronized void reset() {
    players.clear();
    tokens.clear();
    requests.clear();
    levels.clear();
    clockOffset = 0;
    dataTime = 2;
    Player alice = add("alice", "secret", "1001");
    alice.platformNames.put("2", "AliceX");
    alice.platformNames.put("3", "AliceP");
    Player bob = add("bob", "hunter2", "1002");
    alice.friends.add(bob);
    bob.friends.add(alice);
    alice.machineStart[0] = now() - 600;
    alice.machineType[0] = 0;
    alice.machineReward[0] = reward(0);
    alice.gifts.add(new Gift(1, bob, new Reward(7001, 300, "MP5_Control", 2, false)));
    alice.loadouts.put("c1", new String[] {"Rifleman", "{\"primary\":{\"wpn\":1,\"att\":[0,2],\"mod\":1},\"secondary\":{\"wpn\":7,"
        + "\"att\":[0]},\"assets\":[0,3],\"skills\":[0,2],\"tactics\":[0]}"});
    alice.loadouts.put("c2", new String[] {"Close Quarters", NEW_LOADOUT.replace("\"wpn\":1,", "\"wpn\":5,")});
    alice.weapons = "{\"1\":{\"level\":3,\"weapon_kill\":120,\"weapon_shots_fired\":4000,\"weapon_shots_hit\":1200},"
        + "\"3\":{\"level\":2,\"weapon_kill\":80,\"weapon_shots_fired\":2000,\"weapon_shots_hit\":500},"
        + "\"7\":{\"level\":4,\"weapon_kill\":30,\"weapon_shots_fired\":900,\"weapon_shots_hit\":300},"
        + "\"8\":{\"level\":2,\"weapon_kill\":10,\"weapon_shots_fired\":200,\"weapon_shots_hit\":50}}";
    alice.medals = medal("Sharpshooter", "Headshots", "sharpshooter", 250, 1, 1, 1, 1, 1) + "," + medal("Hunter", "Kills", "hunter", 15, 1, 0.5, 0, 0, 0)
        + "," + medal("Medic", "Revives", "medic", 0, 0, 0, 0, 0, 0);
    alice.maps = map("1", "Jungle Run", 12, 3, 1) + "," + map("2", "Harbor", 4, 1, 3) + "," + map("3", "Quarry", 0, 0, 0);
    bob.medals = medal("Survivor", "Matches survived", "survivor", 3, 0.6, 0, 0, 0, 0) + "," + medal("Driver", "Road kills", "driver", 0, 0, 0, 0, 0, 0);
    bob.daily = null;
    alice.modTiers.put("AK47_Power", 3);
    alice.modTiers.put("MP5_Range", 1);
  }

  public static Player add(String name, String password, String pid) {
    Player p = new Player(name, password, pid);
    players.put(pid, p);
    return p;
  }

  public static long now() {
    return System.currentTimeMillis() / 1000 + clockOffset;
  }

  /** Starts the server once per JVM, with fresh state. */
  public static synchronized void start() throws Exception {
    if (server != null) {
      return;
    }
    reset();
    char[] pass = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance("JKS");
    try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
      ks.load(in, pass);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(ks, pass);
    SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", Server::handle);
    server.start();
  }

  /** Takes the server off the network, as when it can't be reached. */
  public static void stop() {
    HttpsServer s;
    synchronized (Server.class) {
      s = server;
      server = null;
    }
    if (s != null) {
      s.stop(0);
    }
  }

  /** Brings it back with the state it had. */
  public static synchronized void resume() throws Exception {
    Map<String, Player> keep = new LinkedHashMap<>(players);
    Map<String, Player> keepTokens = new HashMap<>(tokens);
    long offset = clockOffset;
    start();
    players.clear();
    players.putAll(keep);
    tokens.putAll(keepTokens);
    clockOffset = offset;
  }

  static void handle(HttpExchange ex) {
    try {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String path = ex.getRequestURI().getPath();
      byte[] out;
      String type = "application/json";
      synchronized (Server.class) {
        if (path.startsWith("/syncData/") || path.startsWith("/data/")) {
          requests.add(path);
        }
        if (path.equals("/syncData/timeStamps")) {
          out = text("{\"unlockservice\":{\"time\":" + dataTime + ",\"url\":\"https://game-api.example/data/unlockservice.xml\"},"
              + "\"CUnlockUISettings\":{\"time\":" + dataTime + ",\"url\":\"https://game-api.example/data/settings.xml\"}}");
        } else if (path.equals("/data/unlockservice.xml")) {
          out = text(Data.UNLOCKS);
          type = "text/xml";
        } else if (path.equals("/data/settings.xml")) {
          out = text(Data.SETTINGS);
          type = "text/xml";
        } else if (path.endsWith("/PublicSignupService.svc")) {
          String action = ex.getRequestHeaders().getFirst("SOAPAction");
          requests.add("soap " + action.substring(action.lastIndexOf('/') + 1));
          out = text(soap(action, body));
          type = "text/xml";
        } else if (path.equals("/thumbs/1.png") || path.equals("/thumbs/2.png")) {
          out = thumbnail(path.charAt(8) == '1' ? 0x2e7d32 : 0x1565c0);
          type = "image/png";
        } else if (path.startsWith("/json/")) {
          Map<String, String> form = form(body);
          requests.add(path.substring(6) + " " + form);
          out = text(game(path.substring(6), form));
        } else {
          ex.sendResponseHeaders(404, -1);
          return;
        }
      }
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(200, out.length);
      ex.getResponseBody().write(out);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ex.close();
    }
  }

  /** A map thumbnail: a plain picture of one colour. */
  static byte[] thumbnail(int rgb) throws java.io.IOException {
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 72, java.awt.image.BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 72; y++) {
      for (int x = 0; x < 96; x++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    javax.imageio.ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  static byte[] text(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  static Map<String, String> form(String body) {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  static String element(String xml, String name) {
    Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
    return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&") : null;
  }

  static String envelope(String body) {
    return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body + "</s:Body></s:Envelope>";
  }

  static String soap(String action, String body) {
    String op = action.substring(action.lastIndexOf('/') + 1);
    String ns = " xmlns:a=\"http://schemas.datacontract.org/2004/07/Accounts\"";
    if (op.equals("LogIn")) {
      String user = element(body, "userName");
      for (Player p : players.values()) {
        if ((p.name.equals(user) || p.platformNames.containsValue(user)) && p.password.equals(element(body, "password"))) {
          String token = "tok" + (++tokenCount) + p.pid;
          tokens.put(token, p);
          return envelope("<LogInResponse><LogInResult" + ns + "><a:AccountId>acc" + p.pid + "</a:AccountId><a:Token>" + token
              + "</a:Token><a:UserName>" + p.name + "</a:UserName></LogInResult></LogInResponse>");
        }
      }
      return envelope("<LogInResponse><LogInResult" + ns + "/></LogInResponse>");
    }
    Player p = tokens.get(element(body, "token"));
    if (op.equals("Get") && p != null) {
      StringBuilder profiles = new StringBuilder();
      for (Map.Entry<String, String> e : p.platformNames.entrySet()) {
        profiles.append("<a:Profile platform=\"" + e.getKey() + "\">" + e.getValue() + "</a:Profile>");
      }
      return envelope("<GetResponse><GetResult" + ns + ">" + profiles + "</GetResult></GetResponse>");
    }
    if (op.equals("ValidateToken") && p != null) {
      return envelope("<ValidateTokenResponse><ValidateTokenResult" + ns + "><a:Token>" + element(body, "token")
          + "</a:Token></ValidateTokenResult></ValidateTokenResponse>");
    }
    if (op.equals("LogOut")) {
      tokens.remove(element(body, "token"));
    }
    return envelope("<" + op + "Response/>");
  }

  static Player byName(String name) {
    for (Player p : players.values()) {
      if (p.name.equals(name) || p.platformNames.containsValue(name)) {
        return p;
      }
    }
    return null;
  }

  static String game(String call, Map<String, String> form) {
    Player me = tokens.get(form.get("ubiToken"));
    if (me == null) {
      return "{\"httpCode\":401}";
    }
    Player who = players.getOrDefault(form.get("pid"), me);
    switch (call) {
      case "accounts/pid_from_name": {
        Player p = byName(form.get("name"));
        return p == null ? "{\"httpCode\":404}" : "{\"pid\":\"" + p.pid + "\"}";
      }
      case "intel/getState":
        return state(me);
      case "minigame/basic":
        return usage(me);
      case "minigame/loadLevel": {
        String id = form.get("cfgid");
        if (id == null) {
          int hard = java.util.Arrays.asList("easy", "medium", "hard").indexOf(form.get("mode"));
          id = "" + (1001 + levels.size());
          levels.put(id, Grid.make(random, 2 + Math.min(hard, 1), 3 + hard, 2 + 2 * hard, 3 + 2 * hard));
        }
        return levels.containsKey(id) ? levels.get(id).json(id) : "{\"httpCode\":404}";
      }
      case "minigame/registerExhaust":
        me.hintsUsed++;
        return usage(me);
      case "minigame/registerComplete":
        me.rewardsUsed++;
        me.data[num(form, "entityType")]++;
        return usage(me);
      case "unlocks/getUnlockedMods": {
        StringBuilder t = new StringBuilder();
        for (Map.Entry<String, Integer> e : me.modTiers.entrySet()) {
          t.append(t.length() > 0 ? "," : "").append("\"m_" + e.getKey() + "\":" + e.getValue());
        }
        return t.length() == 0 ? "{\"modTiers\":[]}" : "{\"modTiers\":{" + t + "}}";
      }
      case "intel/startDecoding": {
        int m = num(form, "machineType"), type = num(form, "entityType");
        if (me.machineType[m] >= 0 || me.data[type] == 0 || num(form, "entityId") != type + 1) {
          return "{\"success\":false}";
        }
        me.data[type]--;
        me.machineType[m] = type;
        me.machineStart[m] = now();
        me.machineReward[m] = reward(type);
        return "{\"success\":true,\"start\":" + me.machineStart[m] + ",\"rewardId\":" + me.machineReward[m].id
            + ",\"rewardInfo\":" + me.machineReward[m].info() + "}";
      }
      case "intel/cancelDecoding": {
        int m = num(form, "machineType");
        me.machineType[m] = -1;
        me.machineReward[m] = null;
        return "{\"success\":true}";
      }
      case "intel/collectReward":
      case "intel/sellReward":
      case "intel/sendReward": {
        int m = num(form, "machineType");
        Reward r = me.machineReward[m];
        if (r == null || r.id != num(form, "rewardId") || now() < finish(me, m)) {
          return "{\"httpCode\":409}";
        }
        me.machineType[m] = -1;
        me.machineReward[m] = null;
        if (call.equals("intel/sendReward")) {
          players.get(form.get("recipientId")).gifts.add(new Gift(++rewardCount, me, r));
          return "{\"success\":true}";
        }
        return take(me, r, call.equals("intel/sellReward"));
      }
      case "intel/acceptGift":
      case "intel/sellGift":
        for (Gift g : me.gifts) {
          if (g.id == num(form, "rowID")) {
            me.gifts.remove(g);
            return take(me, g.reward, call.equals("intel/sellGift"));
          }
        }
        return "{\"httpCode\":404}";
      case "intel/useSpeedBoost":
        if (me.boostFrom == null || me.boostStart != 0) {
          return "{\"success\":false}";
        }
        me.boostStart = now();
        return "{\"success\":true,\"timestamp\":" + me.boostStart + "}";
      case "intel/sendSpeedBoost": {
        Player to = players.get(form.get("recipientId"));
        to.boostFrom = me.name;
        to.boostStart = 0;
        return "{\"success\":true}";
      }
      case "intel/unlockMachine":
        me.machineUnlocked[1] = true;
        return "{\"success\":true}";
      case "friends/get": {
        StringBuilder s = new StringBuilder();
        for (Player f : me.friends) {
          s.append(s.length() > 0 ? "," : "").append("{\"pid\":\"" + f.pid + "\",\"name\":\"" + f.name + "\"}");
        }
        return "{\"players\":[" + s + "]}";
      }
      case "challenges/tasks":
        if (me.daily == null) {
          return "{\"daily\":false}";
        }
        return "{\"daily\":" + tasks("AK-47", me.daily, DAILY) + ",\"weekly\":" + tasks("MP5", me.weekly, WEEKLY)
            + ",\"allDone\":{\"daily\":500,\"weekly\":2000},\"oneDone\":{\"daily\":100,\"weekly\":400}}";
      case "playerStats/weapon":
        return "{\"clientPID\":" + who.pid + ",\"basic\":{\"xp\":" + who.xp + ",\"level\":" + who.level
            + ",\"kills\":320,\"deaths\":160,\"match_wins\":30,\"match_losses\":20,\"dailychallenges_task_done\":12,"
            + "\"weeklychallenges_task_done\":3,\"thisLevelXP\":" + levelXP(who.level) + ",\"nextLevelXP\":" + levelXP(who.level + 1)
            + ",\"client_id\":" + who.pid + ",\"playtime\":45000,\"emblem\":\"emblems/e1.png\"},"
            + "\"weapon\":" + who.weapons + "}";
      case "cc/list":
        return "{" + loadouts(me) + "}";
      case "cc/save": {
        String id = form.get("crc");
        if ("1".equals(form.get("newClass"))) {
          id = "c" + (++loadoutCount);
          me.loadouts.put(id, new String[] {autoName(me, "AK47", null), NEW_LOADOUT});
          return "{" + loadouts(me) + ",\"newClass\":\"" + id + "\"}";
        }
        if ("1".equals(form.get("delete"))) {
          me.loadouts.remove(id);
          return "{" + loadouts(me) + "}";
        }
        String[] l = me.loadouts.get(id);
        if (l == null) {
          return "{\"httpCode\":404}";
        }
        l[0] = form.containsKey("newName") ? form.get("newName") : autoName(me, form.get("updateName"), l[0]);
        l[1] = form.get("raw");
        return "{" + loadouts(me) + ",\"newCRC\":\"" + id + "\"}";
      }
      case "challenges/medals":
        return "{\"medals\":[" + who.medals + "]}";
      case "map/getOwnList":
        return "{\"maps\":[" + me.maps + "]}";
    }
    return "{\"success\":true}";
  }

  static String loadouts(Player p) {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, String[]> e : p.loadouts.entrySet()) {
      s.append(s.length() > 0 ? "," : "").append("\"" + e.getKey() + "\":{\"name\":\"" + e.getValue()[0].replace("\"", "\\\"") + "\","
          + e.getValue()[1].substring(1));
    }
    return "\"classes\":" + (s.length() == 0 ? "[]" : "{" + s + "}");
  }

  /** A loadout named after its weapon: the name it has if it already is, else the weapon's next number. */
  static String autoName(Player p, String weapon, String current) {
    String prefix = weapon + " #";
    if (current != null && current.startsWith(prefix)) {
      return current;
    }
    int n = 0;
    for (String[] l : p.loadouts.values()) {
      if (l[0].startsWith(prefix)) {
        try {
          n = Math.max(n, Integer.parseInt(l[0].substring(prefix.length())));
        } catch (NumberFormatException e) {
          // a name of its own that starts like a weapon's
        }
      }
    }
    return prefix + (n + 1);
  }

  static String medal(String name, String desc, String icon, int num, double... percents) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append("{\"icon\":\"" + icon + "\",\"percent\":" + percents[i] + ",\"numRequired\":" + (10 << i)
          + ",\"oasis\":\"" + name + " " + (i + 1) + "\"}");
    }
    return "{\"name\":\"" + name + "\",\"desc\":\"" + desc + "\",\"num\":" + num + ",\"levels\":[" + s + "]}";
  }

  /** A map with its thumbnail's URL; tier 0 is not published. */
  static String map(String id, String name, int likes, int favourites, int tier) {
    return "{\"cfg\":\"https://game-api.example/thumbs/" + id + ".png\",\"properties\":{\"displayName\":\"" + name + "\",\"numLikes\":" + likes
        + ",\"numFavorites\":" + favourites + ",\"isPublished\":" + (tier > 0 ? 1 : 0) + ",\"tier\":" + tier + "}}";
  }

  static final String[] TASKS = {"Kills with the [weapon]", "Headshots", "Matches won", "Revives", "Captures"};
  static final int[] DAILY = {20, 5, 3, 4, 2}, WEEKLY = {100, 25, 10, 20, 8};

  static String tasks(String weapon, int[] progress, int[] required) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append(task(TASKS[i], progress[i], required[i]));
    }
    return "{\"wpn\":\"" + weapon + "\",\"stats\":[" + s + "]}";
  }

  static String task(String name, int progress, int required) {
    return "{\"name\":\"" + name + "\",\"progress\":" + progress + ",\"required\":" + required + "}";
  }

  static int num(Map<String, String> form, String key) {
    return Integer.parseInt(form.get(key));
  }

  /** Keeps a reward (XP, or the mod's tier) or sells it for XP; replies with the new XP when XP changed. */
  static String take(Player p, Reward r, boolean sell) {
    if (r.mod != null && !sell) {
      p.modTiers.put(r.mod, r.tier);
      return "{\"success\":true}";
    }
    p.xp += r.xp;
    p.level = p.xp / 1000 + 1;
    return "{\"newXP\":" + p.xp + ",\"newLevel\":" + p.level + ",\"thisLevelXP\":" + levelXP(p.level) + ",\"nextLevelXP\":"
        + levelXP(p.level + 1) + "}";
  }

  static final int BOOST_TIME = 3600;

  /** When the decode on machine m finishes: its data type's time, at twice the speed while a boost runs. */
  static long finish(Player p, int m) {
    long t = p.machineStart[m];
    double left = DECODING_TIME[p.machineType[m]];
    if (p.boostStart > 0) {
      long boostEnd = p.boostStart + BOOST_TIME;
      if (t < p.boostStart) {
        double run = Math.min(p.boostStart - t, left);
        left -= run;
        t += run;
      }
      if (left > 0 && t < boostEnd) {
        double run = Math.min(boostEnd - t, left / 2);
        left -= 2 * run;
        t += run;
      }
    }
    return (long) Math.ceil(t + left);
  }

  static int levelXP(int level) {
    return 1000 * (level - 1);
  }

  static String usage(Player p) {
    return "{\"usageLock\":{\"reward\":{\"exhausted\":" + p.rewardsUsed + "},\"hint\":{\"exhausted\":" + p.hintsUsed + "}}}";
  }

  static final String[] ENTITY_NAMES = {"Encrypted Files", "Intercepted Orders", "Field Reports", "Satellite Images", "Blueprints"};
  static final int[] DECODING_TIME = {3600, 7200, 14400, 28800, 57600};

  static String state(Player p) {
    long now = now();
    StringBuilder s = new StringBuilder("{\"xpMedium\":500,\"xpLarge\":1000,\"eAttributes\":[");
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append("{\"entityType\":" + i + ",\"decodingTime\":" + DECODING_TIME[i] + ",\"speedBoostMul\":2,\"speedBoostTime\":3600}");
    }
    s.append("],\"pAttributes\":{\"fetchTimestamp\":" + now + ",\"speedBoostTimestamp\":" + p.boostStart + ",\"newSpeedBoostReceived\":"
        + (p.boostFrom != null && p.boostStart == 0 ? 1 : 0) + ",\"speedBoostSenderName\":\"" + (p.boostFrom == null ? "" : p.boostFrom) + "\"},\"entities\":[");
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append("{\"id\":" + (i + 1) + ",\"entityType\":" + i + ",\"data\":" + p.data[i] + ",\"decoding\":0}");
    }
    s.append("],\"entityTypes\":[");
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append("{\"type\":" + i + ",\"name\":\"" + ENTITY_NAMES[i] + "\"}");
    }
    s.append("],\"gifts\":[");
    for (Gift g : p.gifts) {
      s.append(g == p.gifts.get(0) ? "" : ",").append("{\"id\":" + g.id + ",\"isNew\":" + (g.isNew ? 1 : 0) + ",\"senderPid\":" + g.from.pid
          + ",\"senderName\":\"" + g.from.name + "\",\"rewardId\":" + g.reward.id + ",\"rewardInfo\":" + g.reward.info() + "}");
    }
    s.append("],\"machines\":[");
    for (int m = 0; m < 3; m++) {
      s.append(m > 0 ? "," : "").append("{\"machineType\":" + m + ",\"isUnlocked\":" + (p.machineUnlocked[m] ? 1 : 0) + ",\"unlockedAt\":5");
      if (p.machineType[m] >= 0) {
        Reward r = p.machineReward[m];
        s.append(",\"entityId\":" + (p.machineType[m] + 1) + ",\"startTimestamp\":" + p.machineStart[m] + ",\"finishTimestamp\":" + finish(p, m)
            + ",\"giveSpeedBoost\":" + (r.boost ? 1 : 0) + ",\"rewardId\":" + r.id + ",\"rewardInfo\":" + r.info());
      }
      s.append("}");
    }
    return s.append("]" + (p.inGame ? ",\"inGame\":1" : "") + "}").toString();
  }
}
