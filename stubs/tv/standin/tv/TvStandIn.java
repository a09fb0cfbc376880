/*
 * TV stand-in (a device, not rebuilt): starts the TV's parts on this machine and prints what they
 * get until it is stopped. Arguments are name=value pairs:
 *   name=TV name (TV stand-in), remote=Anymote TCP port (9551), discovery=discovery UDP port (9101),
 *   voice=voice server TCP port (4321),
 *   media=folder of the DLNA media server (without it the DLNA renderer and server don't start).
 * Addresses come from the "tvremote.tv.address" and "upnp.address" settings (127.0.0.1).
 */
package standin.tv;

import java.io.File;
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
    new RemoteTv(name,
        Integer.parseInt(options.getOrDefault("remote", "9551")),
        Integer.parseInt(options.getOrDefault("discovery", "9101"))).start();
    new VoiceTv(Integer.parseInt(options.getOrDefault("voice", "4321"))).start();
    if (options.containsKey("media")) {
      File folder = new File(options.get("media"));
      new DlnaTv(folder, name).start();
      System.out.println("TV stand-in: DLNA renderer and media server over " + folder.getAbsolutePath());
    }
    Thread.currentThread().join();
  }
}
