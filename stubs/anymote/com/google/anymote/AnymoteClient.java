/*
 * Stand-in for the Anymote protocol library's client (the library is not served): opens the TCP
 * connection to the TV, pairs with a PIN, puts Anymote messages on the connection and reads the
 * TV's replies. The wire format is this stand-in's own: one message a line, its fields split by a
 * space, each field URL-encoded (UTF-8).
 *   phone: HELLO id | PAIR id pin | KEY number UP|DOWN | MOVE dx dy | SCROLL dx dy | DATA type text
 *          | FLING sequence uri
 *   TV:    OK | PIN | REFUSED | FLINGRESULT sequence SUCCESS|FAILURE | DATA type text
 * HELLO from a phone that the TV doesn't know is answered with PIN (the TV shows one) and the
 * connection closes; PAIR sends that PIN on a new connection.
 */
package com.google.anymote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnymoteClient {
  private static final int CONNECT_TIMEOUT = 5000;

  /** The TV's replies, called on the client's reading thread. */
  public interface Listener {
    void onFlingResult(Messages.FlingResult result, Integer sequenceNumber);

    void onData(String type, String data);
  }

  private final Socket socket = new Socket();
  private final BufferedReader in;
  private final Writer out;
  private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "anymote-writer");
    thread.setDaemon(true);
    return thread;
  });
  private int flingSequence = 0;

  private AnymoteClient(InetAddress address, int port) throws IOException {
    socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
    in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
    out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
  }

  /** Opens a session, or returns null when the TV asks to pair first (it then shows a PIN). */
  public static AnymoteClient connect(InetAddress address, int port, String clientId,
      Listener listener) throws IOException {
    AnymoteClient client = new AnymoteClient(address, port);
    client.write("HELLO", clientId);
    if (!"OK".equals(client.in.readLine())) {
      client.close();
      return null;
    }
    client.read(listener);
    return client;
  }

  /** Sends the PIN that the TV shows; true when the TV accepts it. */
  public static boolean pair(InetAddress address, int port, String clientId, String pin)
      throws IOException {
    AnymoteClient client = new AnymoteClient(address, port);
    try {
      client.write("PAIR", clientId, pin);
      return "OK".equals(client.in.readLine());
    } finally {
      client.close();
    }
  }

  public void sendKeyEvent(Key.Code code, Key.Action action) {
    send("KEY", String.valueOf(code.getNumber()), action.name());
  }

  public void sendMoveRelative(int dx, int dy) {
    send("MOVE", String.valueOf(dx), String.valueOf(dy));
  }

  public void sendScroll(int dx, int dy) {
    send("SCROLL", String.valueOf(dx), String.valueOf(dy));
  }

  public void sendData(String type, String data) {
    send("DATA", type, data);
  }

  public synchronized void sendFling(String uri) {
    send("FLING", String.valueOf(++flingSequence), uri);
  }

  public boolean isConnected() {
    return !socket.isClosed();
  }

  public synchronized void close() {
    writer.shutdown();
    try {
      socket.close();
    } catch (IOException e) {
      // closed already
    }
  }

  /** Splits a line into its decoded fields. */
  public static String[] fields(String line) {
    String[] fields = line.split(" ", -1);
    for (int i = 0; i < fields.length; i++) {
      fields[i] = URLDecoder.decode(fields[i], StandardCharsets.UTF_8);
    }
    return fields;
  }

  /** Joins encoded fields into a line. */
  public static String line(String... fields) {
    StringBuilder line = new StringBuilder();
    for (String field : fields) {
      line.append(line.length() == 0 ? "" : " ")
          .append(URLEncoder.encode(field == null ? "" : field, StandardCharsets.UTF_8));
    }
    return line.append('\n').toString();
  }

  /** Writes on the client's own thread, in order; after close nothing is sent. */
  private synchronized void send(final String... fields) {
    if (writer.isShutdown()) {
      return;
    }
    writer.execute(() -> {
      try {
        write(fields);
      } catch (IOException e) {
        close();
      }
    });
  }

  private void write(String... fields) throws IOException {
    out.write(line(fields));
    out.flush();
  }

  private void read(final Listener listener) {
    Thread reader = new Thread(() -> {
      try {
        String line;
        while ((line = in.readLine()) != null) {
          String[] f = fields(line);
          if ("FLINGRESULT".equals(f[0])) {
            listener.onFlingResult(new Messages.FlingResult(
                Messages.FlingResult.Result.valueOf(f[2])), Integer.valueOf(f[1]));
          } else if ("DATA".equals(f[0])) {
            listener.onData(f[1], f[2]);
          }
        }
      } catch (IOException e) {
        // the connection closed
      }
      close();
    }, "anymote-reader");
    reader.setDaemon(true);
    reader.start();
  }
}
