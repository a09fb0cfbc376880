package standin.upnp;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Stand-in code (not the product's): the one small UPnP helper that the stand-ins share, here its
 * control-point half: SSDP search, device descriptions, a SOAP client and XML bits; UpnpServer is
 * its device half. SSDP stays on this machine: an M-SEARCH goes, unicast, to the address of the
 * setting upnp.address (default 127.0.0.1) on each port from upnp.ssdp.port (default 41900) on,
 * upnp.ssdp.ports of them (default 4), and answers are awaited upnp.ssdp.wait ms (default 500).
 * Each responder binds the first free port of that range, so one search finds them all, in this
 * process or another. Nothing is ever sent to a multicast or broadcast address.
 */
public final class Upnp {

    /** A UPnP error answer: its errorCode (0 if it had none) and description. */
    public static class Fault extends Exception {
        public final int code;

        public Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** A root device as its description tells it. */
    public static class Device {
        public String udn, type, name, modelName, modelDescription, manufacturer, location;
        /** by short service type (e.g. "AVTransport"): {service type, control URL, SCPD URL}. */
        public final Map<String, String[]> services = new HashMap<>();

        public boolean server() {
            return type.contains(":MediaServer:");
        }
    }

    private Upnp() {
    }

    public static String address() {
        return System.getProperty("upnp.address", "127.0.0.1");
    }

    static int firstPort() {
        return Integer.getInteger("upnp.ssdp.port", 41900);
    }

    static int ports() {
        return Integer.getInteger("upnp.ssdp.ports", 4);
    }

    /** Searches for st and describes each device that answers from the address of the setting. */
    public static List<Device> search(String st) throws IOException {
        Set<String> locations = new LinkedHashSet<>();
        InetAddress host = InetAddress.getByName(address());
        try (DatagramSocket socket = new DatagramSocket(0, host)) {
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address() + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                    + st + "\r\n\r\n").getBytes(UTF_8);
            for (int port = firstPort(); port < firstPort() + ports(); port++) {
                socket.send(new DatagramPacket(search, search.length, host, port));
            }
            long end = System.currentTimeMillis() + Integer.getInteger("upnp.ssdp.wait", 500);
            byte[] buffer = new byte[2048];
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                } catch (PortUnreachableException e) {
                    continue;
                }
                String location = header(new String(buffer, 0, answer.getLength(), UTF_8), "LOCATION");
                if (location != null && new URL(location).getHost().equals(address())) {
                    locations.add(location);
                }
            }
        }
        List<Device> devices = new ArrayList<>();
        for (String location : locations) {
            try {
                devices.add(describe(location));
            } catch (IOException gone) {
                // it went away since it answered
            }
        }
        return devices;
    }

    /** Searches for the media servers and renderers: by UDN. */
    public static Map<String, Device> searchMedia() throws IOException {
        Map<String, Device> found = new LinkedHashMap<>();
        for (Device d : search("ssdp:all")) {
            if (d.server() || d.type.contains(":MediaRenderer:")) {
                found.put(d.udn, d);
            }
        }
        return found;
    }

    /** Device d's service of this short type: {type, control URL, SCPD URL}; IOException if d is null or has none. */
    public static String[] service(Device d, String type) throws IOException {
        if (d == null || d.services.get(type) == null) {
            throw new IOException("no such device or " + type);
        }
        return d.services.get(type);
    }

    public static Device describe(String location) throws IOException {
        URL base = new URL(location);
        Element device = (Element) xml(get(location)).getElementsByTagNameNS("*", "device").item(0);
        Device d = new Device();
        d.udn = text(device, "UDN");
        d.type = text(device, "deviceType");
        d.name = text(device, "friendlyName");
        d.modelName = text(device, "modelName");
        d.modelDescription = text(device, "modelDescription");
        d.manufacturer = text(device, "manufacturer");
        d.location = location;
        NodeList services = device.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            String type = text(service, "serviceType");
            d.services.put(type.split(":")[3], new String[] {type, new URL(base, text(service, "controlURL")).toString(),
                    new URL(base, text(service, "SCPDURL")).toString()});
        }
        return d;
    }

    /** Calls an action of a service ({type, control URL, ...}); args are name, value pairs. */
    public static Map<String, String> soap(String[] service, String action, String... args) throws IOException, Fault {
        HttpURLConnection http = (HttpURLConnection) new URL(service[1]).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        http.setRequestProperty("SOAPACTION", "\"" + service[0] + "#" + action + "\"");
        try (OutputStream out = http.getOutputStream()) {
            out.write(envelope(service[0], action, args).getBytes(UTF_8));
        }
        boolean ok = http.getResponseCode() < 300;
        Element answer;
        try (InputStream in = ok ? http.getInputStream() : http.getErrorStream()) {
            answer = body(xml(new String(in.readAllBytes(), UTF_8)));
        }
        if (!ok) {
            String code = text(answer, "errorCode");
            throw new Fault(code == null ? 0 : Integer.parseInt(code), text(answer, "errorDescription"));
        }
        return args(answer);
    }

    static String envelope(String type, String name, String... args) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope"
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name + " xmlns:u=\"" + type + "\">");
        for (int i = 0; i < args.length; i += 2) {
            b.append('<').append(args[i]).append('>').append(esc(args[i + 1])).append("</").append(args[i]).append('>');
        }
        return b.append("</u:").append(name).append("></s:Body></s:Envelope>").toString();
    }

    /** The first element in a SOAP envelope's Body: the action, its answer or a Fault. */
    static Element body(Document envelope) {
        return children(envelope.getElementsByTagNameNS("*", "Body").item(0)).get(0);
    }

    /** An action's (or answer's) arguments by name. */
    static Map<String, String> args(Element action) {
        Map<String, String> args = new HashMap<>();
        for (Element e : children(action)) {
            args.put(e.getLocalName(), e.getTextContent());
        }
        return args;
    }

    /** The elements right below a node, e.g. the objects (containers and items) of a DIDL-Lite root. */
    public static List<Element> children(Node parent) {
        List<Element> children = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add((Element) n);
            }
        }
        return children;
    }

    /** A ContentDirectory Browse's out arguments: the DIDL-Lite entry that entry writes for each object, and the total. */
    public static <T> String[] browseResult(List<T> objects, Function<T, String> entry, int total) {
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (T o : objects) {
            didl.append(entry.apply(o));
        }
        return new String[] {"Result", didl.append("</DIDL-Lite>").toString(), "NumberReturned", "" + objects.size(),
                "TotalMatches", "" + total, "UpdateID", "1"};
    }

    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    public static Document xml(String text) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /** The text of the first element below e with this local name, or null. */
    public static String text(Element e, String name) {
        NodeList list = e.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Milliseconds as a UPnP time, H:MM:SS. */
    public static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A UPnP time, H:MM:SS[.F], in milliseconds; -1 if it is no time. */
    public static long ms(String time) {
        try {
            double s = 0;
            for (String field : time.split(":")) {
                s = s * 60 + Double.parseDouble(field);
            }
            return Math.round(s * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
