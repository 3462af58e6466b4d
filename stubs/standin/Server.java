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
    // decoding: data items per entity type, the three machines
    public final int[] data = {3, 2, 0, 1, 1};
    public final long[] machineStart = new long[3], machineEntity = new long[3];
    public final String[] machineReward = new String[3];
    public boolean[] machineUnlocked = {true, false, false};
    public int rewardsUsed = 2, hintsUsed = 0;
    public final List<String> gifts = new ArrayList<>();

    Player(String name, String password, String pid) {
      this.name = name;
      this.password = password;
      this.pid = pid;
    }
  }

  public static final Map<String, Player> players = new LinkedHashMap<>();
  static final Map<String, Player> tokens = new HashMap<>();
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
    clockOffset = 0;
    dataTime = 2;
    Player alice = add("alice", "secret", "1001");
    alice.platformNames.put("2", "AliceX");
    alice.platformNames.put("3", "AliceP");
    Player bob = add("bob", "hunter2", "1002");
    alice.friends.add(bob);
    bob.friends.add(alice);
    alice.machineStart[0] = now() - 600;
    alice.machineEntity[0] = 1;
    alice.machineReward[0] = "{\"selType\":0,\"XP\":750}";
    alice.gifts.add("{\"id\":1,\"isNew\":1,\"senderPid\":1002,\"senderName\":\"bob\",\"rewardId\":7001,"
        + "\"rewardInfo\":{\"selType\":1,\"ID\":\"Intel_Mod_MP5_Control_2\",\"SellValue\":300}}");
  }

  static Player add(String name, String password, String pid) {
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
  public static synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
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
        if (!path.startsWith("/json/") && !path.endsWith(".svc")) {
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
      case "unlocks/getUnlockedMods":
        return "{\"modTiers\":{\"m_AK47_Power\":3,\"m_MP5_Range\":1}}";
      case "friends/get": {
        StringBuilder s = new StringBuilder();
        for (Player f : me.friends) {
          s.append(s.length() > 0 ? "," : "").append("{\"pid\":\"" + f.pid + "\",\"name\":\"" + f.name + "\"}");
        }
        return "{\"players\":[" + s + "]}";
      }
      case "challenges/tasks":
        return "{\"daily\":{\"wpn\":\"AK-47\",\"stats\":[" + task("Kills with the [weapon]", 10, 20) + "," + task("Headshots", 5, 5) + ","
            + task("Matches won", 0, 3) + "," + task("Revives", 2, 4) + "," + task("Captures", 1, 2) + "]},"
            + "\"weekly\":{\"wpn\":\"MP5\",\"stats\":[" + task("Kills with the [weapon]", 50, 100) + "," + task("Headshots", 25, 25) + ","
            + task("Matches won", 3, 10) + "," + task("Revives", 0, 20) + "," + task("Captures", 4, 8) + "]},"
            + "\"allDone\":{\"daily\":500,\"weekly\":2000},\"oneDone\":{\"daily\":100,\"weekly\":400}}";
      case "playerStats/weapon":
        return "{\"clientPID\":" + who.pid + ",\"basic\":{\"xp\":" + who.xp + ",\"level\":" + who.level
            + ",\"kills\":320,\"deaths\":160,\"match_wins\":30,\"match_losses\":20,\"dailychallenges_task_done\":12,"
            + "\"weeklychallenges_task_done\":3,\"thisLevelXP\":" + levelXP(who.level) + ",\"nextLevelXP\":" + levelXP(who.level + 1)
            + ",\"client_id\":" + who.pid + ",\"playtime\":45000,\"emblem\":\"emblems/e1.png\"},"
            + "\"weapon\":{\"1\":{\"level\":3,\"weapon_kill\":120,\"weapon_shots_fired\":4000,\"weapon_shots_hit\":1200},"
            + "\"3\":{\"level\":2,\"weapon_kill\":80,\"weapon_shots_fired\":2000,\"weapon_shots_hit\":500}}}";
      case "cc/list":
        return "{\"classes\":[]}";
      case "challenges/medals":
        return "{\"medals\":[]}";
      case "map/getOwnList":
        return "{\"maps\":[]}";
    }
    return "{\"success\":true}";
  }

  static String task(String name, int progress, int required) {
    return "{\"name\":\"" + name + "\",\"progress\":" + progress + ",\"required\":" + required + "}";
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
    s.append("],\"pAttributes\":{\"fetchTimestamp\":" + now + ",\"speedBoostTimestamp\":0,\"newSpeedBoostReceived\":0,\"speedBoostSenderName\":\"\"},\"entities\":[");
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append("{\"id\":" + (i + 1) + ",\"entityType\":" + i + ",\"data\":" + p.data[i] + ",\"decoding\":0}");
    }
    s.append("],\"entityTypes\":[");
    for (int i = 0; i < 5; i++) {
      s.append(i > 0 ? "," : "").append("{\"type\":" + i + ",\"name\":\"" + ENTITY_NAMES[i] + "\"}");
    }
    s.append("],\"gifts\":[" + String.join(",", p.gifts) + "],\"machines\":[");
    for (int m = 0; m < 3; m++) {
      s.append(m > 0 ? "," : "").append("{\"machineType\":" + m + ",\"isUnlocked\":" + (p.machineUnlocked[m] ? 1 : 0) + ",\"unlockedAt\":10");
      if (p.machineEntity[m] > 0) {
        int type = (int) p.machineEntity[m] - 1;
        s.append(",\"entityId\":" + p.machineEntity[m] + ",\"startTimestamp\":" + p.machineStart[m] + ",\"finishTimestamp\":"
            + (p.machineStart[m] + DECODING_TIME[type]) + ",\"giveSpeedBoost\":0,\"rewardId\":" + (5000 + m) + ",\"rewardInfo\":" + p.machineReward[m]);
      }
      s.append("}");
    }
    return s.append("]}").toString();
  }
}
