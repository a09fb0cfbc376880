/*
 * TV stand-in, remote side (a device, not rebuilt): answers the app's TV discovery on a UDP port,
 * asks a new phone for a PIN (printed here) before it connects, accepts the Anymote connection
 * (com.google.anymote.AnymoteClient's wire format) on a TCP port, prints every message it gets in a
 * readable line and replies as a TV does. Binds to the "tvremote.tv.address" setting (127.0.0.1).
 */
package standin.tv;

import com.google.anymote.AnymoteClient;
import com.google.anymote.Key;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Imitates a TV for the app. One daemon thread answers each UDP discovery datagram with the name,
 * Anymote port, version and MAC. Another thread accepts TCP sessions, each on a thread of its own.
 * A session's first line decides its course: PAIR checks the PIN and records the phone's id, a
 * HELLO from an unpaired id draws a fresh PIN and ends, and a paired HELLO makes that writer the
 * phone that later messages and needSensorData use. Pairings and every other state live only in
 * this object, and each event is printed and also kept in received.
 */
public class RemoteTv {
  private final String name;
  private final String version;
  private final String mac;
  private final DatagramSocket discovery;
  private final ServerSocket server;
  private final List<Socket> sessions = new CopyOnWriteArrayList<>();
  private final List<String> received = new CopyOnWriteArrayList<>();
  private final Set<String> paired = new HashSet<>();
  private volatile String pin = null;
  private String url = "http://127.0.0.1/";
  private boolean ambilightOn = false;
  private int brightness = 5;
  private int sensorSamples = 0;
  private volatile Writer phone = null;

  /** version is the one that BaseActivity's phase tables name (e.g. "1", "3"); ports 0 take free ones. */
  public RemoteTv(String name, String version, int remotePort, int discoveryPort) throws IOException {
    InetAddress address = InetAddress.getByName(System.getProperty("tvremote.tv.address", "127.0.0.1"));
    this.name = name;
    this.version = version;
    discovery = new DatagramSocket(discoveryPort, address);
    server = new ServerSocket(remotePort, 5, address);
    // its own MAC, from its Anymote port
    mac = String.format("02:00:00:00:%02x:%02x", server.getLocalPort() >> 8, server.getLocalPort() & 0xff);
  }

  public void start() {
    thread(this::answerDiscovery);
    thread(() -> accept(server, sessions, this::session));
    say("remote on port " + server.getLocalPort() + ", discovery on port " + discovery.getLocalPort());
  }

  public void stop() {
    discovery.close();
    close(server, sessions);
  }

  /** Closes a server and the sessions it took. */
  static void close(ServerSocket server, List<Socket> sessions) {
    try {
      server.close();
      for (Socket session : sessions) {
        session.close();
      }
    } catch (IOException e) {
      // closed
    }
  }

  public int remotePort() {
    return server.getLocalPort();
  }

  public int discoveryPort() {
    return discovery.getLocalPort();
  }

  public String version() {
    return version;
  }

  public String mac() {
    return mac;
  }

  /** Asks the connected phone for a sensor's data, as a TV's game does when it starts. */
  public void needSensorData(int type, int rate) {
    try {
      if (phone == null) {
        throw new IOException("no phone connected");
      }
      say("game asks for sensor type " + type);
      reply(phone, "DATA", "needSensorData", type + "," + rate);
    } catch (IOException e) {
      say("sensor request not sent: " + e);
    }
  }

  /** The PIN shown for the last pairing request. */
  public String pin() {
    return pin;
  }

  /** Every line printed so far. */
  public List<String> received() {
    return received;
  }

  private void say(String line) {
    received.add(line);
    System.out.println("TV " + name + ": " + line);
  }

  static void thread(Runnable body) {
    Thread thread = new Thread(body);
    thread.setDaemon(true);
    thread.start();
  }

  private void answerDiscovery() {
    byte[] buffer = new byte[512];
    byte[] answer = (name + "\n" + server.getLocalPort() + "\n" + version + "\n" + mac)
        .getBytes(StandardCharsets.UTF_8);
    try {
      while (true) {
        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
        discovery.receive(request);
        say("discovery from " + request.getSocketAddress());
        discovery.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
      }
    } catch (IOException e) {
      // stopped
    }
  }

  /** Takes each connection to server as one of its sessions, on a thread of its own, until server closes. */
  static void accept(ServerSocket server, List<Socket> sessions, Consumer<Socket> session) {
    try {
      while (true) {
        final Socket socket = server.accept();
        sessions.add(socket);
        thread(() -> session.accept(socket));
      }
    } catch (IOException e) {
      // stopped
    }
  }

  private void session(Socket socket) {
    try (Socket s = socket) {
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
      Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
      String line = in.readLine();
      String[] f = line == null ? new String[] {""} : AnymoteClient.fields(line);
      if ("PAIR".equals(f[0])) {
        boolean ok = f[2].equals(pin);
        if (ok) {
          synchronized (paired) {
            paired.add(f[1]);
          }
        }
        say(ok ? "paired with " + f[1] : "pairing refused: wrong PIN " + f[2]);
        reply(out, ok ? "OK" : "REFUSED");
        return;
      }
      if (!"HELLO".equals(f[0])) {
        return;
      }
      synchronized (paired) {
        if (!paired.contains(f[1])) {
          // Each unpaired HELLO replaces the PIN, so only the latest one can pair. Where a real TV
          // shows it on screen, here it is only printed and kept for pin().
          pin = String.format("%04d", new Random().nextInt(10000));
          say("pairing: PIN " + pin + " for " + f[1]);
          reply(out, "PIN");
          return;
        }
      }
      say("connected: " + f[1]);
      reply(out, "OK");
      phone = out;
      reply(out, "DATA", "com.tpvaoc.smarttv.gettvinfo", systemInfo());
      while ((line = in.readLine()) != null) {
        message(AnymoteClient.fields(line), out);
      }
      say("disconnected: " + f[1]);
    } catch (IOException | RuntimeException e) {
      say("session ended: " + e);
    } finally {
      sessions.remove(socket);
    }
  }

  private void message(String[] f, Writer out) throws IOException {
    switch (f[0]) {
      case "KEY":
        say("key " + Key.Code.valueOf(Integer.parseInt(f[1])) + " " + f[2]);
        break;
      case "MOVE":
        say("mouse move " + f[1] + " " + f[2]);
        break;
      case "SCROLL":
        say("scroll " + f[1] + " " + f[2]);
        break;
      case "FLING":
        say("fling " + f[2]);
        boolean web = f[2].startsWith("http://") || f[2].startsWith("https://");
        if (web) {
          url = f[2];
        }
        reply(out, "FLINGRESULT", f[1], web ? "SUCCESS" : "FAILURE");
        break;
      case "DATA":
        say(dataLine(f[1], f[2]));
        data(f[1], f[2], out);
        break;
      default:
        say("unknown message " + f[0]);
    }
  }

  /** The line printed for a data message: strings, touch points and sensor samples in words. */
  private static String dataLine(String type, String text) {
    String[] f = text.split("\t");
    switch (type) {
      case "com.google.tv.string":
        return "string " + text;
      case "com.tpvaoc.smarttv.sensor": // type, accuracy, timestamp, x, y, z, w
        return "sensor sample " + String.join(" ", f);
      case "com.tpvaoc.smarttv.multitouch": // action, point count, then x, y and id of each point
        StringBuilder line = new StringBuilder("touch action " + f[0]);
        for (int i = 2; i + 2 < f.length; i += 3) {
          line.append(", point ").append(f[i + 2]).append(" at ").append(f[i]).append(',').append(f[i + 1]);
        }
        return line.toString();
      default:
        return "data " + type + ": " + text;
    }
  }

  private void data(String type, String text, Writer out) throws IOException {
    switch (type) {
      case "com.tpvaoc.smarttv.pullurl":
        reply(out, "DATA", type, url);
        break;
      case "com.tpvaoc.smarttv.enable.sensor":
        // the sensor list entry: min delay, name, power, range, resolution, type, vendor, version
        say("sensor " + text.split("\t")[1] + " of type " + text.split("\t")[5]);
        reply(out, "DATA", "enableMyremoteSensorSuc", "");
        reply(out, "DATA", "needSensorData", text.split("\t")[5] + ",1");
        break;
      case "com.tpvaoc.smarttv.sensor":
        sensorSamples++;
        break;
      case "com.tpvaoc.smarttv.disable.sensor":
        say("sensor samples: " + sensorSamples);
        sensorSamples = 0;
        reply(out, "DATA", "notNeedSensorData", "");
        break;
      case "com.xmic.command":
        ambilight(text, out);
        break;
      case "com.tpvaoc.smarttv.gettvinfo":
        reply(out, "DATA", type, systemInfo());
        break;
      default:
        break;
    }
  }

  private void ambilight(String text, Writer out) throws IOException {
    try {
      JSONObject command = new JSONObject(text);
      int action = command.optInt("Action");
      if (action == 2) {
        ambilightOn = command.optBoolean("State");
        say("ambilight " + (ambilightOn ? "on" : "off"));
      } else if (action == 4) {
        brightness = command.optInt("Brightness");
        say("ambilight brightness " + brightness);
      }
      JSONObject answer = new JSONObject().put("Action", action);
      if (action == 1) {
        reply(out, "DATA", "com.xmic.command", answer.put("State", ambilightOn).toString());
      } else if (action == 3) {
        reply(out, "DATA", "com.xmic.command", answer.put("Brightness", brightness).toString());
      }
    } catch (JSONException e) {
      say("bad ambilight command " + text);
    }
  }

  /**
   * Gives fixed model, kernel and platform values and uses the given version as both app and
   * system version, not the details a real set reports.
   */
  private String systemInfo() {
    try {
      return new JSONObject().put("Name", name).put("ModelName", "TV stand-in")
          .put("Kernel", "none").put("AppVersion", version).put("MacAddress", mac)
          .put("Platform", "stand-in").put("SysVersion", version).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void reply(Writer out, String... fields) throws IOException {
    out.write(AnymoteClient.line(fields));
    out.flush();
  }
}
