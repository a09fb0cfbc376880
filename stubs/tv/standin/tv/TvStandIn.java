/*
 * TV stand-in (a device, not rebuilt): starts the TV's parts on this machine and prints what they
 * get until it is stopped. Arguments are name=value pairs:
 *   name=TV name (TV stand-in), remote=Anymote TCP port (9551), discovery=discovery UDP port (9101).
 * Addresses come from the "tvremote.tv.address" setting (127.0.0.1).
 */
package standin.tv;

import java.util.HashMap;
import java.util.Map;

public class TvStandIn {
  public static void main(String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    for (String arg : args) {
      int equals = arg.indexOf('=');
      options.put(arg.substring(0, equals), arg.substring(equals + 1));
    }
    new RemoteTv(options.getOrDefault("name", "TV stand-in"),
        Integer.parseInt(options.getOrDefault("remote", "9551")),
        Integer.parseInt(options.getOrDefault("discovery", "9101"))).start();
    Thread.currentThread().join();
  }
}
