package standin.tv;

import static java.nio.charset.StandardCharsets.UTF_8;

import standin.upnp.ContentDirectory;
import standin.upnp.Upnp;
import standin.upnp.UpnpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the TV's DLNA side (the TV is a device; this is no product code). Its media renderer
 * keeps the URI, transport state, position and volume that it is given and prints each action; it
 * decodes nothing, so every URI plays for standin.tv.duration seconds (default 180). Its media server
 * lists a folder (Browse of its folders and files, and Search over them through the helper's
 * ContentDirectory) with HTTP URLs that it serves; it prints each Browse and Search. Both answer SSDP on
 * loopback through the shared UPnP helper (standin.upnp).
 */
public class DlnaTv {
    private static final String SERVICE = "urn:schemas-upnp-org:service:";

    private final File folder;
    private final String name;
    private UpnpServer server;
    private String uri = null;
    private String state = "NO_MEDIA_PRESENT";
    // ms into the URI, as it was at the time 'since'
    private long position = 0;
    private long since = 0;
    private int volume = 50;

    public DlnaTv(File folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    public void start() throws IOException {
        server = new UpnpServer();
        String renderer = UUID.randomUUID().toString(), media = UUID.randomUUID().toString();
        server.device(renderer, "urn:schemas-upnp-org:device:MediaRenderer:1", name, "TV renderer");
        server.service(renderer, SERVICE + "AVTransport:1", "", this::transport);
        server.service(renderer, SERVICE + "RenderingControl:1", "<stateVariable><name>Volume</name><dataType>ui2</dataType>"
                + "<allowedValueRange><minimum>0</minimum><maximum>100</maximum><step>1</step></allowedValueRange></stateVariable>",
                this::rendering);
        server.device(media, "urn:schemas-upnp-org:device:MediaServer:1", name, "TV media server");
        UpnpServer.Service directory = ContentDirectory.service(this::browse);
        server.service(media, SERVICE + "ContentDirectory:1", "", (action, in) -> {
            System.out.println("TV stand-in DLNA: " + action + " " + in);
            return directory.action(action, in);
        });
        server.files("/media/", folder);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public synchronized String uri() {
        return uri;
    }

    public synchronized String state() {
        position();
        return state;
    }

    /** In ms. */
    public synchronized long position() {
        long now = System.currentTimeMillis();
        if (state.equals("PLAYING")) {
            position += now - since;
            if (position >= duration()) {
                System.out.println("TV stand-in DLNA: end of " + uri);
                state = "STOPPED";
                position = 0;
            }
        }
        since = now;
        return position;
    }

    public synchronized int volume() {
        return volume;
    }

    private static long duration() {
        return Integer.getInteger("standin.tv.duration", 180) * 1000L;
    }

    private synchronized String[] transport(String action, Map<String, String> in) throws Upnp.Fault {
        position();
        if (!action.startsWith("Get")) {
            System.out.println("TV stand-in DLNA: " + action + " " + in);
        }
        switch (action) {
        case "SetAVTransportURI":
            uri = in.get("CurrentURI");
            state = "STOPPED";
            position = 0;
            break;
        case "Play":
            if (uri == null) {
                throw new Upnp.Fault(701, "Transition not available");
            }
            state = "PLAYING";
            break;
        case "Pause":
            if (!state.equals("PLAYING")) {
                throw new Upnp.Fault(701, "Transition not available");
            }
            state = "PAUSED_PLAYBACK";
            break;
        case "Stop":
            state = uri == null ? "NO_MEDIA_PRESENT" : "STOPPED";
            position = 0;
            break;
        case "Seek":
            long to = Upnp.ms(in.get("Target"));
            if (!in.get("Unit").endsWith("_TIME")) {
                throw new Upnp.Fault(710, "Seek mode not supported");
            } else if (to < 0 || to > duration()) {
                throw new Upnp.Fault(711, "Illegal seek target");
            }
            position = to;
            break;
        case "GetPositionInfo":
            String time = Upnp.time(position);
            return new String[] {"Track", "1", "TrackDuration", Upnp.time(duration()), "TrackMetaData", "",
                    "TrackURI", uri, "RelTime", time, "AbsTime", time, "RelCount", "" + position / 1000, "AbsCount", "" + position / 1000};
        case "GetTransportInfo":
            return new String[] {"CurrentTransportState", state, "CurrentTransportStatus", "OK", "CurrentSpeed", "1"};
        // Any other AVTransport action gets fault 401 here, including GetMediaInfo and
        // GetTransportSettings, which the UPnP AVTransport:1 service requires of a renderer.
        default:
            throw new Upnp.Fault(401, "Invalid Action");
        }
        return new String[0];
    }

    private synchronized String[] rendering(String action, Map<String, String> in) throws Upnp.Fault {
        if (action.equals("GetVolume")) {
            return new String[] {"CurrentVolume", "" + volume};
        } else if (!action.equals("SetVolume")) {
            throw new Upnp.Fault(401, "Invalid Action");
        }
        System.out.println("TV stand-in DLNA: " + action + " " + in);
        try {
            volume = Integer.parseInt(in.get("DesiredVolume"));
        } catch (NumberFormatException e) {
            throw new Upnp.Fault(402, "Invalid Args");
        }
        return new String[0];
    }

    private String[] browse(String action, Map<String, String> in) throws Upnp.Fault {
        if (!action.equals("Browse")) {
            throw new Upnp.Fault(401, "Invalid Action");
        }
        String id = in.get("ObjectID");
        File object = id.equals("0") ? folder : new File(folder, id);
        if (!object.exists()) {
            throw new Upnp.Fault(701, "No such object");
        }
        List<File> list = "BrowseMetadata".equals(in.get("BrowseFlag")) ? Collections.singletonList(object) : children(object);
        int start = Math.min(Integer.parseInt(in.get("StartingIndex")), list.size());
        int count = Integer.parseInt(in.get("RequestedCount"));
        int end = count == 0 ? list.size() : Math.min(list.size(), start + count);
        return Upnp.browseResult(list.subList(start, end), this::entry, list.size());
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private String entry(File f) {
        String id = id(f);
        String head = " id=\"" + Upnp.esc(id) + "\" parentID=\"" + (f.equals(folder) ? "-1" : Upnp.esc(id(f.getParentFile())))
                + "\" restricted=\"1\"";
        String title = "<dc:title>" + Upnp.esc(f.equals(folder) ? name : f.getName()) + "</dc:title>";
        if (f.isDirectory()) {
            return "<container" + head + " childCount=\"" + children(f).size() + "\">" + title
                    + "<upnp:class>object.container.storageFolder</upnp:class></container>";
        }
        String mime = UpnpServer.mime(f.getName()), kind = mime.split("/")[0];
        String upnpClass = kind.equals("image") ? ".imageItem.photo" : kind.equals("audio") ? ".audioItem.musicTrack"
                : kind.equals("video") ? ".videoItem" : "";
        StringBuilder url = new StringBuilder(server.base()).append("/media");
        for (String segment : id.split("/")) {
            url.append('/').append(URLEncoder.encode(segment, UTF_8).replace("+", "%20"));
        }
        return "<item" + head + ">" + title + "<upnp:class>object.item" + upnpClass + "</upnp:class><res protocolInfo=\"http-get:*:"
                + mime + ":*\" size=\"" + f.length() + "\">" + Upnp.esc(url.toString()) + "</res></item>";
    }

    // "0" for the folder, else the path below it
    private String id(File f) {
        return f.equals(folder) ? "0" : folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }
}
