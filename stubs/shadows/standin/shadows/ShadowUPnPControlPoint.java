package standin.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.telvofen.dlna.UPnPAVObject;
import org.telvofen.dlna.UPnPControlPoint;
import org.telvofen.dlna.UPnPDeviceInfo;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.upnp.Upnp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in code (not the product's): the native library JNIUPnP behind
 * org.telvofen.dlna.UPnPControlPoint, as a Robolectric shadow of the natives the app reaches. It is
 * the DLNA control point, in Java through the shared UPnP helper (standin.upnp): SSDP search for
 * media servers and renderers, their descriptions, SOAP to ContentDirectory (Browse, Search),
 * AVTransport, RenderingControl and ConnectionManager. As the native code does, a search calls the
 * control point's own mediaServer/RendererDeviceArriving and ...Leaving for devices that came or
 * went. Codes as the Java side reads them: an action gives 0 or the device's UPnP error code (-1
 * when the device is unknown or unreachable); GetTransportInfo[0] is a state code (1 playing,
 * 2 paused, 3 stopped, 4 transitioning, 6 no media); times are H:MM:SS; a failed Browse or Search
 * gives one object whose integer 50 holds the error code.
 */
@Implements(UPnPControlPoint.class)
public class ShadowUPnPControlPoint {
    private static final String[] STATES = {"", "PLAYING", "PAUSED_PLAYBACK", "STOPPED", "TRANSITIONING", "RECORDING",
            "NO_MEDIA_PRESENT"};

    // a res attribute by the index the app reads it at
    private static final String[] RES_VALUES = {"36", "protocolInfo", "37", "bitrate", "38", "sampleFrequency", "41",
            "colorDepth", "42", "nrAudioChannels", "43", "bitsPerSample", "45", "duration", "51", "size", "52", "resolution"};

    @RealObject
    private UPnPControlPoint real;
    // by UDN, as the last search found them
    private volatile Map<String, Upnp.Device> devices = new LinkedHashMap<>();

    @Implementation
    protected boolean StartCP(String path) {
        return true;
    }

    @Implementation
    protected void StopCP() {
        devices = new LinkedHashMap<>();
    }

    @Implementation
    protected synchronized boolean SearchAllDevices() {
        Map<String, Upnp.Device> found;
        try {
            found = Upnp.searchMedia();
        } catch (IOException e) {
            return false;
        }
        Map<String, Upnp.Device> before = devices;
        devices = found;
        for (Upnp.Device d : before.values()) {
            if (!found.containsKey(d.udn)) {
                if (d.server()) {
                    real.mediaServerDeviceLeaving(info(d));
                } else {
                    real.mediaRendererDeviceLeaving(info(d));
                }
            }
        }
        for (Upnp.Device d : found.values()) {
            if (!before.containsKey(d.udn)) {
                if (d.server()) {
                    real.mediaServerDeviceArriving(info(d));
                } else {
                    real.mediaRendererDeviceArriving(info(d));
                }
            }
        }
        return true;
    }

    @Implementation
    protected UPnPDeviceInfo[] GetMediaServerList() {
        return list(true);
    }

    @Implementation
    protected UPnPDeviceInfo[] GetRendererListWithProtocolInfo() {
        return list(false);
    }

    private UPnPDeviceInfo[] list(boolean servers) {
        List<UPnPDeviceInfo> list = new ArrayList<>();
        for (Upnp.Device d : devices.values()) {
            if (d.server() == servers) {
                UPnPDeviceInfo info = info(d);
                if (!servers) {
                    info.setProtocolInfo(GetProtocolInfo(d.udn));
                }
                list.add(info);
            }
        }
        return list.toArray(new UPnPDeviceInfo[0]);
    }

    @Implementation
    protected UPnPDeviceInfo GetDeviceInfo(String udn) {
        Upnp.Device d = devices.get(udn);
        return d == null ? null : info(d);
    }

    /** The renderer's sink protocols, null if it can't tell. */
    @Implementation
    protected String GetProtocolInfo(String udn) {
        Map<String, String> out = call(udn, "ConnectionManager", "GetProtocolInfo");
        return out == null ? null : out.get("Sink");
    }

    /** browseFlag 0 asks for the object itself, 1 for its children. */
    @Implementation
    protected UPnPAVObject[] Browse(String udn, String objectID, int browseFlag, String filter, int start, int count,
            String sort) {
        return objects(udn, "Browse", "ObjectID", objectID, "BrowseFlag",
                browseFlag == 0 ? "BrowseMetadata" : "BrowseDirectChildren", "Filter", filter, "StartingIndex", "" + start,
                "RequestedCount", "" + count, "SortCriteria", sort);
    }

    @Implementation
    protected UPnPAVObject[] Search(String udn, String containerID, String filter, String criteria, int start, int count,
            String sort) {
        return objects(udn, "Search", "ContainerID", containerID, "SearchCriteria", criteria, "Filter", filter,
                "StartingIndex", "" + start, "RequestedCount", "" + count, "SortCriteria", sort);
    }

    /** The url is the object's first resource, its metadata string 6. */
    @Implementation
    protected int SetUrl(String udn, UPnPAVObject item) {
        return code(udn, "AVTransport", "SetAVTransportURI", "InstanceID", "0", "CurrentURI", item.getPreviewURL(),
                "CurrentURIMetaData", item.getStringValue(6));
    }

    @Implementation
    protected int Play(String udn, int instanceID, int speed) {
        return code(udn, "AVTransport", "Play", "InstanceID", "" + instanceID, "Speed", "" + speed);
    }

    @Implementation
    protected int Pause(String udn, int instanceID) {
        return code(udn, "AVTransport", "Pause", "InstanceID", "" + instanceID);
    }

    @Implementation
    protected int Stop(String udn) {
        return code(udn, "AVTransport", "Stop", "InstanceID", "0");
    }

    /** A time position is in seconds. */
    @Implementation
    protected int Seek(String udn, int instanceID, String mode, int position) {
        return code(udn, "AVTransport", "Seek", "InstanceID", "" + instanceID, "Unit", mode, "Target",
                mode.endsWith("_TIME") ? Upnp.time(position * 1000L) : "" + position);
    }

    @Implementation
    protected int SetVolume(String udn, int volume) {
        return code(udn, "RenderingControl", "SetVolume", "InstanceID", "0", "Channel", "Master", "DesiredVolume",
                "" + volume);
    }

    /** -1 when it can't be had. */
    @Implementation
    protected int GetVolume(String udn) {
        Map<String, String> out = call(udn, "RenderingControl", "GetVolume", "InstanceID", "0", "Channel", "Master");
        return out == null ? -1 : Integer.parseInt(out.get("CurrentVolume"));
    }

    @Implementation
    protected int SetMute(String udn, boolean mute) {
        return code(udn, "RenderingControl", "SetMute", "InstanceID", "0", "Channel", "Master", "DesiredMute",
                mute ? "1" : "0");
    }

    /** {state code, status, speed}, null when it can't be had. */
    @Implementation
    protected String[] GetTransportInfo(String udn, int instanceID) {
        Map<String, String> out = call(udn, "AVTransport", "GetTransportInfo", "InstanceID", "" + instanceID);
        if (out == null) {
            return null;
        }
        int state = Arrays.asList(STATES).indexOf(out.get("CurrentTransportState"));
        return new String[] {"" + Math.max(state, 0), out.get("CurrentTransportStatus"), out.get("CurrentSpeed")};
    }

    /** {track, duration, position, track URI}, null when it can't be had. */
    @Implementation
    protected String[] GetPositionInfo(String udn) {
        Map<String, String> out = call(udn, "AVTransport", "GetPositionInfo", "InstanceID", "0");
        return out == null ? null
                : new String[] {out.get("Track"), out.get("TrackDuration"), out.get("RelTime"), out.get("TrackURI")};
    }

    private static UPnPDeviceInfo info(Upnp.Device d) {
        UPnPDeviceInfo info = new UPnPDeviceInfo();
        info.setUdn(d.udn);
        info.setFriendlyName(d.name);
        info.setModelName(d.modelName);
        info.setDeviceLocation(d.location);
        info.setManufacturer(d.manufacturer);
        info.setModelDescription(d.modelDescription);
        return info;
    }

    /** The action's out arguments, null if it failed. */
    private Map<String, String> call(String udn, String service, String action, String... args) {
        try {
            return Upnp.soap(Upnp.service(devices.get(udn), service), action, args);
        } catch (IOException | Upnp.Fault e) {
            return null;
        }
    }

    private int code(String udn, String service, String action, String... args) {
        try {
            Upnp.soap(Upnp.service(devices.get(udn), service), action, args);
            return 0;
        } catch (IOException e) {
            return -1;
        } catch (Upnp.Fault f) {
            return f.code;
        }
    }

    /** A ContentDirectory Browse or Search: its DIDL-Lite objects, or one holding the error code. */
    private UPnPAVObject[] objects(String udn, String action, String... args) {
        UPnPAVObject failed = new UPnPAVObject();
        try {
            Map<String, String> out = Upnp.soap(Upnp.service(devices.get(udn), "ContentDirectory"), action, args);
            List<UPnPAVObject> list = new ArrayList<>();
            for (Element e : Upnp.children(Upnp.xml(out.get("Result")).getDocumentElement())) {
                UPnPAVObject o = object(e);
                o.setIntegerValue(13, Integer.parseInt(out.get("TotalMatches")));
                o.setIntegerValue(55, Integer.parseInt(out.get("NumberReturned")));
                o.setIntegerValue(48, Integer.parseInt(out.get("UpdateID")));
                list.add(o);
            }
            return list.toArray(new UPnPAVObject[0]);
        } catch (IOException e) {
            failed.setIntegerValue(50, -1);
        } catch (Upnp.Fault f) {
            failed.setIntegerValue(50, f.code);
        }
        return new UPnPAVObject[] {failed};
    }

    /** Strings 0 title, 1 artist, 2 album, 3 genre, 4 date, 5 class, 7 id, 8 parent, 22 album art, 53 ref id;
     * integer 9 the kind (0 container, 1 other item, 2 audio, 3 video, 4 image), 12 the res count, 49 the
     * child count, 54 restricted; each res (by its index) 35 its URI and its attributes (RES_VALUES). */
    private static UPnPAVObject object(Element e) {
        String upnpClass = String.valueOf(Upnp.text(e, "class"));
        UPnPAVObject o = new UPnPAVObject();
        // set as the native code sets them, in the object's own table
        Map<String, String> resources = ReflectionHelpers.getField(o, "mResources");
        NodeList res = e.getElementsByTagNameNS("*", "res");
        for (int i = 0; i < res.getLength(); i++) {
            Element r = (Element) res.item(i);
            resources.put(i + "/35", r.getTextContent().trim());
            for (int j = 0; j < RES_VALUES.length; j += 2) {
                if (r.hasAttribute(RES_VALUES[j + 1])) {
                    resources.put(i + "/" + RES_VALUES[j], r.getAttribute(RES_VALUES[j + 1]));
                }
            }
        }
        o.setIntegerValue(12, res.getLength());
        String[] strings = {"title", "creator", "album", "genre", "date", "class"};
        for (int i = 0; i < strings.length; i++) {
            o.setStringValue(i, Upnp.text(e, strings[i]));
        }
        if (Upnp.text(e, "artist") != null) {
            o.setStringValue(1, Upnp.text(e, "artist"));
        }
        o.setStringValue(7, e.getAttribute("id"));
        o.setStringValue(8, e.getAttribute("parentID"));
        o.setStringValue(22, Upnp.text(e, "albumArtURI"));
        o.setStringValue(53, e.hasAttribute("refID") ? e.getAttribute("refID") : null);
        o.setIntegerValue(54, e.getAttribute("restricted").matches("1|true") ? 1 : 0);
        boolean container = e.getLocalName().equals("container");
        o.setIntegerValue(9, container ? 0 : upnpClass.contains("audioItem") ? 2 : upnpClass.contains("videoItem") ? 3
                : upnpClass.contains("imageItem") ? 4 : 1);
        if (container && !e.getAttribute("childCount").isEmpty()) {
            o.setIntegerValue(49, Integer.parseInt(e.getAttribute("childCount")));
        }
        return o;
    }
}
