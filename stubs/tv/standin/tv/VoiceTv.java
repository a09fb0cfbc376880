/*
 * TV stand-in, voice side (a device, not rebuilt): the TV's voice server. Takes the phone's TCP
 * connection (com.ixnotec.rcclient's packets: a type byte, a 4-byte big-endian length, the data),
 * answers the "mic" key with 101 (record), counts the audio start, chunks and end with their bytes,
 * and once a second of audio (16 kHz, 16-bit mono) has come asks the phone to stop with 103. Prints
 * each key and the audio's counts. Binds to the "tvremote.tv.address" setting (127.0.0.1).
 */
package standin.tv;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceTv {
  private static final int KEY_PRESS = 1;
  private static final int AUDIO_START = 2;
  private static final int AUDIO_CHUNK = 3;
  private static final int AUDIO_END = 4;
  private static final int START_RECORDING = 101;
  private static final int STOP_RECORDING = 103;
  /** A second of audio. */
  private static final int ENOUGH_BYTES = 32000;

  private final ServerSocket server;
  private final List<Socket> sessions = new CopyOnWriteArrayList<>();
  private final List<String> received = new CopyOnWriteArrayList<>();

  /** Port 0 takes a free one. */
  public VoiceTv(int port) throws IOException {
    InetAddress address = InetAddress.getByName(System.getProperty("tvremote.tv.address", "127.0.0.1"));
    server = new ServerSocket(port, 5, address);
  }

  public void start() {
    RemoteTv.thread(() -> RemoteTv.accept(server, sessions, this::session));
    say("voice on port " + port());
  }

  public void stop() {
    RemoteTv.close(server, sessions);
  }

  public int port() {
    return server.getLocalPort();
  }

  /** Every line printed so far. */
  public List<String> received() {
    return received;
  }

  private void say(String line) {
    received.add(line);
    System.out.println("TV voice: " + line);
  }

  private void session(Socket socket) {
    try (Socket s = socket) {
      say("connected");
      DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      OutputStream out = s.getOutputStream();
      int chunks = 0;
      int bytes = 0;
      int type;
      while ((type = in.read()) != -1) {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        switch (type) {
          case KEY_PRESS:
            String key = new String(data, StandardCharsets.US_ASCII);
            say("key " + key);
            if (key.equals("mic")) {
              send(out, START_RECORDING);
            }
            break;
          case AUDIO_START:
            chunks = 0;
            bytes = 0;
            say("audio start");
            break;
          case AUDIO_CHUNK:
            chunks++;
            bytes += data.length;
            if (bytes - data.length < ENOUGH_BYTES && bytes >= ENOUGH_BYTES) {
              send(out, STOP_RECORDING);
            }
            break;
          case AUDIO_END:
            say("audio end: " + chunks + " chunks, " + bytes + " bytes");
            break;
          default:
            say("unknown packet " + type);
        }
      }
      say("disconnected");
    } catch (IOException e) {
      say("session ended: " + e);
    } finally {
      sessions.remove(socket);
    }
  }

  private static void send(OutputStream out, int type) throws IOException {
    out.write(new byte[] {(byte) type, 0, 0, 0, 0});
    out.flush();
  }
}
