/*
 * Robolectric shadow whose device map is filled only by nRefresh's background search, which swaps
 * in the whole new map and fires the callback only when the set of UDN-plus-name pairs changes; a
 * changed manufacturer or description alone keeps the old map, and nStop empties it. Each
 * per-device call looks the device up by UDN in that map, resolves the named service through Upnp
 * and sends SOAP through call(), which turns every failure into a Failed carrying a ReturnType2
 * ordinal. rt() reduces that to a status code, while the query methods put the code into their
 * result object. UPnP faults map by offset: 703 gives the constant two places after
 * ERR_TRANS_NOT_AVA, and 709, 712, 713 or any unlisted code gives ERR_ACTION_FAILED.
 */
package standin.shadows;

import TPV.JNI.DLNA.AVPDetail;
import TPV.JNI.DLNA.BrowseArgument;
import TPV.JNI.DLNA.BrowseListElement;
import TPV.JNI.DLNA.BrowseListElementRes;
import TPV.JNI.DLNA.ChannelType;
import TPV.JNI.DLNA.ControlType;
import TPV.JNI.DLNA.DeviceInfo;
import TPV.JNI.DLNA.Native.DMCNative;
import TPV.JNI.DLNA.PositionInfo;
import TPV.JNI.DLNA.RemoteControlData;
import TPV.JNI.DLNA.ReturnType2;
import TPV.JNI.DLNA.SeekDetail;
import TPV.JNI.DLNA.SeekMode;
import TPV.JNI.DLNA.TransportInfo;
import TPV.JNI.DLNA.VolumeRange;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.upnp.Upnp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in code (not the product's): the native library dlna_jni behind TPV.JNI.DLNA.Native.DMCNative,
 * as a Robolectric shadow of its natives that the app reaches. It is the DLNA control point, in Java
 * through the shared UPnP helper (standin.upnp): SSDP search for media servers and renderers, their
 * descriptions, SOAP to ContentDirectory (Browse), AVTransport and RenderingControl. It answers in the
 * TPV types with ReturnType2 ordinals (ERR_OK, or the error: ERR_NODEVICE, ERR_NOSERVICE, ERR_SENDACTION
 * when the device can't be reached, or the device's UPnP error) and, as the native code does, calls
 * deviceListChangeCallback when a search finds that devices came, went or were renamed.
 */
@Implements(DMCNative.class)
public class ShadowDMCNative {
    private static final int OK = ReturnType2.ERR_OK.ordinal();

    @RealObject
    private DMCNative real;
    // by UDN, as the last search found them
    private volatile Map<String, Upnp.Device> devices = new LinkedHashMap<>();

    private static class Failed extends Exception {
        final int rt;

        Failed(ReturnType2 rt) {
            this.rt = rt.ordinal();
        }
    }

    @Implementation
    protected void nInitial() {
    }

    @Implementation
    protected int nStart() {
        return OK;
    }

    @Implementation
    protected int nStop() {
        devices = new LinkedHashMap<>();
        return OK;
    }

    /** Searches on a thread of its own, as the native code does. */
    @Implementation
    protected int nRefresh() {
        new Thread(this::search, "dlna_jni search").start();
        return OK;
    }

    private synchronized void search() {
        Map<String, Upnp.Device> found;
        try {
            found = Upnp.searchMedia();
        } catch (IOException e) {
            return;
        }
        if (!names(found).equals(names(devices))) {
            devices = found;
            ReflectionHelpers.callInstanceMethod(real, "deviceListChangeCallback");
        }
    }

    private static Set<String> names(Map<String, Upnp.Device> devices) {
        Set<String> names = new HashSet<>();
        for (Upnp.Device d : devices.values()) {
            names.add(d.udn + " " + d.name);
        }
        return names;
    }

    @Implementation
    protected DeviceInfo[] nGetDeviceInfoList() {
        List<DeviceInfo> list = new ArrayList<>();
        for (Upnp.Device d : devices.values()) {
            list.add(new DeviceInfo(d.server() ? 0 : 1, d.name, d.udn, null, d.modelDescription, d.manufacturer));
        }
        return list.toArray(new DeviceInfo[0]);
    }

    /** An error comes back as one element holding its code; an empty folder as an empty array. */
    @Implementation
    protected BrowseListElement[] nGetBrowseList(String deviceID, BrowseArgument arg) {
        try {
            String didl = call(deviceID, "ContentDirectory", "Browse", "ObjectID", arg.getObjectIDStr(),
                    "BrowseFlag", arg.getBrowseFlag() == null ? "BrowseDirectChildren" : arg.getBrowseFlag(),
                    "Filter", arg.getFilter(), "StartingIndex", "" + arg.getStartingIndex(),
                    "RequestedCount", "" + arg.getRequestedCount(), "SortCriteria", arg.getSortCriteria()).get("Result");
            List<BrowseListElement> list = new ArrayList<>();
            for (Element e : Upnp.children(Upnp.xml(didl).getDocumentElement())) {
                list.add(element(e));
            }
            return list.toArray(new BrowseListElement[0]);
        } catch (Failed e) {
            return failed(e.rt);
        } catch (IOException e) {
            return failed(ReturnType2.ERR_FAILED.ordinal());
        }
    }

    private static BrowseListElement[] failed(int rt) {
        return new BrowseListElement[] {new BrowseListElement(false, null, null, null, null, rt, 0,
                null, null, null, null, null, null, 0, null, null)};
    }

    private static BrowseListElement element(Element e) {
        NodeList res = e.getElementsByTagNameNS("*", "res");
        BrowseListElementRes[] resources = new BrowseListElementRes[res.getLength()];
        for (int i = 0; i < resources.length; i++) {
            Element r = (Element) res.item(i);
            resources[i] = new BrowseListElementRes(r.getTextContent().trim(), attr(r, "bitrate"), attr(r, "size"),
                    attr(r, "resolution"), attr(r, "duration"), attr(r, "protocolInfo"));
        }
        return new BrowseListElement(e.getLocalName().equals("container"), e.getAttribute("id"), e.getAttribute("parentID"),
                Upnp.text(e, "title"), resources, OK, num(attr(e, "childCount")), Upnp.text(e, "creator"),
                Upnp.text(e, "albumArtURI"), Upnp.text(e, "album"), Upnp.text(e, "genre"), Upnp.text(e, "publisher"),
                Upnp.text(e, "class"), num(Upnp.text(e, "originalTrackNumber")), Upnp.text(e, "author"), Upnp.text(e, "actor"));
    }

    @Implementation
    protected int nSelectAVP(String deviceID, AVPDetail arg) {
        return rt(deviceID, "AVTransport", "SetAVTransportURI", "InstanceID", "" + arg.getInstanceID(),
                "CurrentURI", arg.getUrl(), "CurrentURIMetaData", arg.getMetaData());
    }

    @Implementation
    protected int nPlayAVP(String deviceID, AVPDetail ins, int speed) {
        return rt(deviceID, "AVTransport", "Play", "InstanceID", "" + ins.getInstanceID(), "Speed", "" + speed);
    }

    @Implementation
    protected int nStopAVP(String deviceID, AVPDetail ins) {
        return rt(deviceID, "AVTransport", "Stop", "InstanceID", "" + ins.getInstanceID());
    }

    @Implementation
    protected int nPauseAVP(String deviceID, AVPDetail ins) {
        return rt(deviceID, "AVTransport", "Pause", "InstanceID", "" + ins.getInstanceID());
    }

    /** Time targets are in seconds. */
    @Implementation
    protected int nSeekAVP(String deviceID, AVPDetail ins, SeekDetail seek) {
        SeekMode unit = SeekMode.values()[(Integer) ReflectionHelpers.getField(seek, "mUnit")];
        int target = ReflectionHelpers.getField(seek, "mTarget");
        return rt(deviceID, "AVTransport", "Seek", "InstanceID", "" + ins.getInstanceID(), "Unit", unit.name(),
                "Target", unit == SeekMode.ABS_TIME || unit == SeekMode.REL_TIME ? Upnp.time(target * 1000L) : "" + target);
    }

    @Implementation
    protected PositionInfo nGetPositionInfo(String deviceID, int instanceID) {
        try {
            Map<String, String> o = call(deviceID, "AVTransport", "GetPositionInfo", "InstanceID", "" + instanceID);
            return new PositionInfo(num(o.get("Track")), num(o.get("RelCount")), num(o.get("AbsCount")), o.get("TrackDuration"),
                    o.get("RelTime"), o.get("AbsTime"), o.get("TrackURI"), o.get("TrackMetaData"), OK);
        } catch (Failed e) {
            return new PositionInfo(0, 0, 0, null, null, null, null, null, e.rt);
        }
    }

    @Implementation
    protected TransportInfo nGetTransportInfo(String deviceID, int instanceID) {
        try {
            Map<String, String> o = call(deviceID, "AVTransport", "GetTransportInfo", "InstanceID", "" + instanceID);
            return new TransportInfo(num(o.get("CurrentSpeed")), o.get("CurrentTransportState"), o.get("CurrentTransportStatus"), OK);
        } catch (Failed e) {
            return new TransportInfo(0, null, null, e.rt);
        }
    }

    @Implementation
    protected int nSetData(String deviceID, RemoteControlData data) {
        boolean mute = data.getType() == ControlType.Mute;
        return rt(deviceID, "RenderingControl", mute ? "SetMute" : "SetVolume", "InstanceID", "" + data.getInstanceID(),
                "Channel", channel(data), mute ? "DesiredMute" : "DesiredVolume", "" + data.getValue());
    }

    @Implementation
    protected RemoteControlData nGetDate(String deviceID, RemoteControlData data) {
        boolean mute = data.getType() == ControlType.Mute;
        int value = 0, rt = OK;
        try {
            value = num(call(deviceID, "RenderingControl", mute ? "GetMute" : "GetVolume", "InstanceID", "" + data.getInstanceID(),
                    "Channel", channel(data)).get(mute ? "CurrentMute" : "CurrentVolume"));
        } catch (Failed e) {
            rt = e.rt;
        }
        return new RemoteControlData(data.getInstanceID(), data.getChannel().ordinal(), value, data.getType().ordinal(), rt);
    }

    /** The range of the renderer's Volume state variable, from its RenderingControl SCPD. */
    @Implementation
    protected VolumeRange nGetVolumeRange(String deviceID) {
        int min = 0, max = 0, rt = ReturnType2.ERR_INVALID_VAR.ordinal();
        try {
            NodeList variables = Upnp.xml(Upnp.get(service(deviceID, "RenderingControl")[2]))
                    .getElementsByTagNameNS("*", "stateVariable");
            for (int i = 0; i < variables.getLength(); i++) {
                Element v = (Element) variables.item(i);
                if ("Volume".equals(Upnp.text(v, "name"))) {
                    min = num(Upnp.text(v, "minimum"));
                    max = num(Upnp.text(v, "maximum"));
                    rt = OK;
                }
            }
        } catch (Failed e) {
            rt = e.rt;
        } catch (IOException e) {
            rt = ReturnType2.ERR_SENDACTION.ordinal();
        }
        return ReflectionHelpers.callConstructor(VolumeRange.class, ClassParameter.from(int.class, min),
                ClassParameter.from(int.class, max), ClassParameter.from(int.class, rt));
    }

    private static String channel(RemoteControlData data) {
        return data.getChannel() == ChannelType.CHANNEL_MASTER ? "Master" : data.getChannel().name().substring(8);
    }

    private String[] service(String deviceID, String service) throws Failed {
        Upnp.Device device = devices.get(deviceID);
        try {
            return Upnp.service(device, service);
        } catch (IOException e) {
            throw new Failed(device == null ? ReturnType2.ERR_NODEVICE : ReturnType2.ERR_NOSERVICE);
        }
    }

    private Map<String, String> call(String deviceID, String service, String action, String... args) throws Failed {
        try {
            return Upnp.soap(service(deviceID, service), action, args);
        } catch (IOException e) {
            throw new Failed(ReturnType2.ERR_SENDACTION);
        } catch (Upnp.Fault f) {
            throw new Failed(error(f.code));
        }
    }

    private int rt(String deviceID, String service, String action, String... args) {
        try {
            call(deviceID, service, action, args);
            return OK;
        } catch (Failed e) {
            return e.rt;
        }
    }

    /** UPnP error codes: 401, 402 and the AVTransport ones from 701 on, in ReturnType2's order. */
    private static ReturnType2 error(int code) {
        if (code == 401) {
            return ReturnType2.ERR_INVALID_ACTION;
        } else if (code == 402) {
            return ReturnType2.ERR_INVALID_ARGS;
        } else if (code >= 701 && code <= 718 && code != 709 && code != 712 && code != 713) {
            return ReturnType2.values()[ReturnType2.ERR_TRANS_NOT_AVA.ordinal() + code - 701];
        }
        return ReturnType2.ERR_ACTION_FAILED;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
