/*
 * A stand-in for the chat app's backend server, which can't be had.
 * It answers the app's HTTP calls from what the app sends and keeps all its data
 * in memory (gone when it stops). Plain JDK, no libraries. Start it from the repo root:
 *   java stubs/backend/BackendStandIn.java [port]      (default 8080, bound to 127.0.0.1)
 * /adDistribution answers the ad share from -DadShare=0.5 (default 0.5).
 */
package backend;

import static java.nio.charset.StandardCharsets.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public class BackendStandIn {
  private static final String TEXT = "text/plain; charset=utf-8";
  private static final String JSON = "application/json; charset=utf-8";
  private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary\\s*=\\s*(?:\"([^\"]+)\"|([^;\\s]+))");
  private static final Pattern PART_NAME =
      Pattern.compile("(?im)^content-disposition:.*?;\\s*name\\s*=\\s*\"?([^\";\\r\\n]*)");
  private static final String INTEGER = "[-+]?\\d{1,9}";
  private static final String DECIMAL = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d{1,2})?";

  /** A user as last sent by the app, kept by deviceId. */
  public static class User {
    public final int id;
    public final String deviceId;
    public String regId, mail, name, gender, searchGender, language, partnerIds;
    public int openRequests, age, from, to, points, avatarId, versionCode;
    public Double lat, lon;

    public User(int id, String deviceId) {
      this.id = id;
      this.deviceId = deviceId;
    }
  }

  /** A message from a device to the user whose id is toKey; imageId is null without image. */
  public static class Message {
    public final String from, toKey, text, imageId;

    public Message(String from, String toKey, String text, String imageId) {
      this.from = from;
      this.toKey = toKey;
      this.text = text;
      this.imageId = imageId;
    }
  }

  /** A spam report about an image. */
  public static class Report {
    public final String deviceId, imageSpamId;

    public Report(String deviceId, String imageSpamId) {
      this.deviceId = deviceId;
      this.imageSpamId = imageSpamId;
    }
  }

  /** Users by deviceId, in the order of their ids; synchronize on the map when iterating. */
  public final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<String, User>());
  public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
  public final Map<Integer, byte[]> images = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
  public final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
  /** Share of ads, 0..1, answered by /adDistribution; from the system property "adShare". */
  public volatile float adShare = Math.max(0f, Math.min(1f, Float.parseFloat(System.getProperty("adShare", "0.5"))));

  private final AtomicInteger nextUserId = new AtomicInteger(1);
  private final AtomicInteger nextImageId = new AtomicInteger(1);
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final HttpServer server;

  public BackendStandIn(int port) {
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    server.createContext("/", ex -> handle(ex));
    server.setExecutor(executor);
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public static void main(String[] args) {
    BackendStandIn backend = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    backend.start();
    System.out.println("listening on http://127.0.0.1:" + backend.getPort());
  }

  private void handle(HttpExchange ex) throws IOException {
    String type = TEXT;
    byte[] out;
    try {
      byte[] body = readAll(ex.getRequestBody());
      String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      Map<String, String> p = new HashMap<String, String>();
      parseForm(ex.getRequestURI().getRawQuery(), p);
      if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
        parseForm(new String(body, UTF_8), p);
      }
      String path = ex.getRequestURI().getPath();
      if ("/showImage".equals(path)) {
        out = images.get(toInt(p.get("id")));
        type = "image/jpeg";
      } else {
        String text = answer(path, p, body, contentType, ex.getRequestHeaders().getFirst("Host"));
        out = text == null ? null : text.getBytes(UTF_8);
        type = text != null && (text.startsWith("[") || text.startsWith("{")) ? JSON : TEXT;
      }
    } catch (RuntimeException e) {
      out = "ERROR".getBytes(UTF_8);
      type = TEXT;
    }
    int code = out == null ? 404 : 200;
    out = out == null ? "not found".getBytes(UTF_8) : out;
    ex.getResponseHeaders().set("Content-Type", code == 404 ? TEXT : type);
    ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
    ex.getResponseBody().write(out);
    ex.close();
  }

  /** The text answer for a path, or null for an unknown path. */
  private String answer(String path, Map<String, String> p, byte[] body, String contentType, String host) {
    String ret;
    switch (path) {
      case "/updateUser": ret = updateUser(p); break;
      case "/deleteUser": users.remove(p.get("deviceId")); ret = "OK"; break;
      case "/searchUser": ret = searchUser(p); break;
      case "/searchId": case "/readUser": ret = json(userById(toInt(p.get("id")))); break;
      case "/shareUser": ret = shareUser(p); break;
      case "/sendMessage": ret = sendMessage(p); break;
      case "/getUploadUrl": ret = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/postImage"; break;
      case "/postImage": ret = postImage(body, contentType); break;
      case "/reportSpam": reports.add(new Report(p.get("deviceId"), p.get("imageSpamId"))); ret = "OK"; break;
      case "/adDistribution": ret = String.valueOf(adShare); break;
      default: ret = null;
    }
    return ret;
  }

  private String updateUser(Map<String, String> p) {
    String ret = "ERROR";
    String deviceId = p.get("deviceId");
    if (deviceId != null && !deviceId.isEmpty()) {
      synchronized (users) {
        User u = users.get(deviceId);
        if (u == null) {
          u = new User(nextUserId.getAndIncrement(), deviceId);
          users.put(deviceId, u);
        }
        u.regId = p.getOrDefault("regId", u.regId);
        u.mail = p.getOrDefault("mail", u.mail);
        u.name = p.getOrDefault("name", u.name);
        u.gender = p.getOrDefault("gender", u.gender);
        u.searchGender = p.getOrDefault("searchGender", u.searchGender);
        u.language = p.getOrDefault("language", u.language);
        u.partnerIds = p.getOrDefault("partnerIds", u.partnerIds);
        u.openRequests = number(p, "openRequests", u.openRequests);
        u.age = number(p, "age", u.age);
        u.from = number(p, "from", u.from);
        u.to = number(p, "to", u.to);
        u.points = number(p, "points", u.points);
        u.avatarId = number(p, "avatarId", u.avatarId);
        u.versionCode = number(p, "versionCode", u.versionCode);
        locate(u, p.get("lat"), p.get("lon"));
        ret = String.valueOf(u.id);
      }
    }
    return ret;
  }

  private String searchUser(Map<String, String> p) {
    String ret = "ERROR";
    Integer from = toInt(p.get("from"));
    Integer to = toInt(p.get("to"));
    String gender = p.get("gender");
    if (from != null && to != null) {
      StringBuilder b = new StringBuilder("[");
      synchronized (users) {
        for (User u : users.values()) {
          if (u.age >= from && u.age <= to && (gender == null || gender.isEmpty() || gender.equalsIgnoreCase(u.gender))) {
            b.append(b.length() > 1 ? "," : "").append(json(u));
          }
        }
      }
      ret = b.append("]").toString();
    }
    return ret;
  }

  private String shareUser(Map<String, String> p) {
    synchronized (users) {
      locate(users.get(p.get("deviceId")), p.get("lat"), p.get("lon"));
    }
    return "OK";
  }

  /** Keeps the user's location when there is a user and both coordinates are numbers. */
  static void locate(User u, String lat, String lon) {
    if (u != null && toDouble(lat) != null && toDouble(lon) != null) {
      u.lat = toDouble(lat);
      u.lon = toDouble(lon);
    }
  }

  private String sendMessage(Map<String, String> p) {
    String ret = "ERROR";
    String imageId = p.get("imageId") == null ? "" : p.get("imageId").trim();
    if (userById(toInt(p.get("toKey"))) != null) {
      messages.add(new Message(p.get("deviceId"), p.get("toKey").trim(), p.get("text"), imageId.isEmpty() ? null : imageId));
      ret = "OK";
    }
    return ret;
  }

  private String postImage(byte[] body, String contentType) {
    String ret = "ERROR";
    byte[] image = imagePart(body, contentType);
    if (image != null) {
      int id = nextImageId.getAndIncrement();
      images.put(id, image);
      ret = String.valueOf(id);
    }
    return ret;
  }

  private User userById(Integer id) {
    User ret = null;
    synchronized (users) {
      for (User u : users.values()) {
        ret = id != null && u.id == id ? u : ret;
      }
    }
    return ret;
  }

  /** The raw bytes of the multipart part named "image", or null. */
  static byte[] imagePart(byte[] body, String contentType) {
    byte[] ret = null;
    Matcher m = BOUNDARY.matcher(contentType);
    if (m.find()) {
      String data = new String(body, ISO_8859_1); // one char per byte, so the bytes come back exactly
      String delimiter = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
      int pos = data.indexOf(delimiter);
      while (ret == null && pos >= 0) {
        int headEnd = data.indexOf("\r\n\r\n", pos);
        int partEnd = headEnd < 0 ? -1 : data.indexOf("\r\n" + delimiter, headEnd + 4);
        Matcher name = PART_NAME.matcher(partEnd < 0 ? "" : data.substring(pos, headEnd));
        if (name.find() && "image".equals(name.group(1))) {
          ret = data.substring(headEnd + 4, partEnd).getBytes(ISO_8859_1);
        }
        pos = partEnd;
      }
    }
    return ret;
  }

  /** The user's JSON object, or "ERROR" when there is no user. */
  static String json(User u) {
    String ret = "ERROR";
    if (u != null) {
      StringBuilder b = new StringBuilder("{\"id\":").append(u.id).append(",\"name\":").append(quote(u.name))
          .append(",\"gender\":").append(quote(u.gender)).append(",\"age\":").append(u.age)
          .append(",\"avatarId\":").append(u.avatarId);
      if (u.lat != null && u.lon != null) {
        b.append(",\"lat\":").append(u.lat).append(",\"lon\":").append(u.lon);
      }
      ret = b.append("}").toString();
    }
    return ret;
  }

  static String quote(String s) {
    String ret = "null";
    if (s != null) {
      StringBuilder b = new StringBuilder("\"");
      for (char c : s.toCharArray()) {
        b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
      ret = b.append('"').toString();
    }
    return ret;
  }

  static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (!pair.isEmpty()) {
        into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
  }

  static int number(Map<String, String> p, String key, int old) {
    Integer value = toInt(p.get(key));
    return value != null ? value : old;
  }

  /** The number, or null when missing or malformed. */
  static Integer toInt(String s) {
    return s != null && s.trim().matches(INTEGER) ? Integer.valueOf(s.trim()) : null;
  }

  /** The (finite) number, or null when missing or malformed. */
  static Double toDouble(String s) {
    return s != null && s.trim().matches(DECIMAL) ? Double.valueOf(s.trim()) : null;
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
