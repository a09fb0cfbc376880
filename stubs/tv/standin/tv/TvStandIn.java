/*
 * TV stand-in (a device, not rebuilt): starts the TV's parts on this machine and prints what they
 * get until it is stopped. Arguments are name=value pairs:
 *   name=TV name (TV stand-in), version=TV version as BaseActivity's phase tables name it (3),
 *   remote=Anymote TCP port (9551), discovery=discovery UDP port (9101),
 *   voice=voice server TCP port (4321),
 *   media=folder of the DLNA media server (without it the DLNA renderer and server don't start).
 * A line "sensor TYPE" typed on its input asks the connected phone for that sensor, as a TV's game does.
 * Addresses come from the "tvremote.tv.address" and "upnp.address" settings (127.0.0.1).
 */
package standin.tv;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TvStandIn {
  public static void main(String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    for (String arg : args) {
      int equals = arg.indexOf('=');
      options.put(arg.substring(0, equals), arg.substring(equals + 1));
    }
    String name = options.getOrDefault("name", "TV stand-in");
    RemoteTv remote = new RemoteTv(name, options.getOrDefault("version", "3"),
        Integer.parseInt(options.getOrDefault("remote", "9551")),
        Integer.parseInt(options.getOrDefault("discovery", "9101")));
    remote.start();
    new VoiceTv(Integer.parseInt(options.getOrDefault("voice", "4321"))).start();
    if (options.containsKey("media")) {
      File folder = new File(options.get("media"));
      new DlnaTv(folder, name).start();
      System.out.println("TV stand-in: DLNA renderer and media server over " + folder.getAbsolutePath());
    }
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = input.readLine()) != null; ) {
      if (line.matches("sensor \\d+")) {
        remote.needSensorData(Integer.parseInt(line.substring(7)), 1); // SENSOR_DELAY_GAME
      }
    }
    Thread.currentThread().join();
  }
}
