package standin.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.telvofen.dlna.UPnPAVObject;
import org.telvofen.dms.UPnPMediaServer;

import standin.upnp.ContentDirectory;
import standin.upnp.Upnp;
import standin.upnp.UpnpServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in code (not the product's): the native library JNIDMS behind org.telvofen.dms.UPnPMediaServer,
 * as a Robolectric shadow of the natives that the app reaches. It is the phone's local media server, in
 * Java through the shared UPnP helper (standin.upnp): Start advertises a MediaServer under the given
 * name (SSDP answers on the helper's address) and answers ContentDirectory Browse, as the native code
 * does, by calling the object's own browse and getTotalCount (browseMetaData for BrowseMetadata), and
 * Search over what browse gives (the helper's ContentDirectory); it serves over HTTP the file that the
 * object's getfilepath names for each URL that browse gave (string 25, below /dms/). SetServerName
 * renames it; Stop ends it. Start fails when no SSDP port is free.
 */
@Implements(UPnPMediaServer.class)
public class ShadowUPnPMediaServer {
    @RealObject
    private UPnPMediaServer real;
    private final String id = UUID.randomUUID().toString();
    private UpnpServer server;
    private String name;

    @Implementation
    protected boolean Start(String name, String webDir, String dbPath, String uuid, boolean startInt) {
        this.name = name;
        try {
            server = new UpnpServer();
            server.device(id, "urn:schemas-upnp-org:device:MediaServer:1", name, "Local media server");
            server.service(id, "urn:schemas-upnp-org:service:ContentDirectory:1", "",
                    ContentDirectory.service(this::browse));
            server.files("/dms/", url -> {
                UPnPAVObject file = ReflectionHelpers.callInstanceMethod(real, "getfilepath", ClassParameter.from(String.class, url));
                return file == null ? null : new File(file.getStringValue(25));
            });
            server.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected void Stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Implementation
    protected void SetServerName(String name) {
        this.name = name;
        server.rename(id, name);
    }

    @Implementation
    protected String GetServerName() {
        return name;
    }

    private String[] browse(String action, Map<String, String> in) throws Upnp.Fault {
        if (!action.equals("Browse")) {
            throw new Upnp.Fault(401, "Invalid Action");
        }
        String objectId = in.get("ObjectID");
        UPnPAVObject[] objects = "BrowseMetadata".equals(in.get("BrowseFlag"))
                ? new UPnPAVObject[] {real.browseMetaData(objectId)}
                : real.browse(objectId, in.get("Filter"), Integer.parseInt(in.get("StartingIndex")),
                        Integer.parseInt(in.get("RequestedCount")));
        if (objects == null || objects.length == 1 && objects[0] == null) {
            throw new Upnp.Fault(701, "No such object");
        }
        return Upnp.browseResult(Arrays.asList(objects), this::entry, real.getTotalCount(objectId));
    }

    /** Strings 0 title, 1 artist, 2 album, 4 date, 5 class, 7 id, 8 parent, 25 URL, 26 path; integer 49 child count. */
    private String entry(UPnPAVObject o) {
        String head = " id=\"" + Upnp.esc(o.getStringValue(7)) + "\" parentID=\"" + Upnp.esc(o.getStringValue(8))
                + "\" restricted=\"1\"";
        String body = tag("dc:title", o.getStringValue(0)) + tag("dc:creator", o.getStringValue(1))
                + tag("upnp:album", o.getStringValue(2)) + tag("dc:date", o.getStringValue(4))
                + tag("upnp:class", o.getStringValue(5));
        if (o.getStringValue(5).startsWith("object.container")) {
            return "<container" + head + " childCount=\"" + o.getIntegerValue(49) + "\">" + body + "</container>";
        }
        String url = o.getStringValue(25);
        return "<item" + head + ">" + body + (url == null ? "" : "<res protocolInfo=\"http-get:*:"
                + UpnpServer.mime(o.getStringValue(26)) + ":*\">" + Upnp.esc(server.base() + url) + "</res>") + "</item>";
    }

    private static String tag(String name, String value) {
        return value == null ? "" : "<" + name + ">" + Upnp.esc(value) + "</" + name + ">";
    }
}
