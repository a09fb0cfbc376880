package standin.upnp;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in code (not the product's): the device half of the shared UPnP helper (see Upnp), for the
 * stand-ins that are UPnP devices. A tiny HTTP server on the helper's address serves each root device
 * added, its services' SCPD and SOAP control, and files; an SSDP responder binds the first free port
 * of the helper's SSDP range and answers each M-SEARCH, unicast, to the searcher. A device may be
 * renamed: its description tells the new name from then on.
 */
public class UpnpServer {

    /** The actions of one service: takes an action's name and arguments, gives its out arguments as name, value pairs. */
    public interface Service {
        String[] action(String name, Map<String, String> in) throws Upnp.Fault;
    }

    /** The file served at a URL path, null if there is none. */
    public interface FileFinder {
        File file(String path) throws IOException;
    }

    private static class Root {
        final String type;
        volatile String name;
        final StringBuilder services = new StringBuilder();

        Root(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private final HttpServer http;
    private final Map<String, Root> roots = new ConcurrentHashMap<>();
    private DatagramSocket ssdp;

    public UpnpServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(Upnp.address(), 0), 0);
    }

    public String base() {
        return "http://" + Upnp.address() + ":" + http.getAddress().getPort();
    }

    /** Adds a root device, "uuid:" + id, described at /id.xml. */
    public void device(String id, String type, String name, String model) {
        Root root = new Root(type, name);
        roots.put(id, root);
        http.createContext("/" + id + ".xml", x -> reply(x, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device><deviceType>" + type + "</deviceType><friendlyName>"
                + Upnp.esc(root.name) + "</friendlyName><manufacturer>Stand-in</manufacturer><modelDescription>" + Upnp.esc(model)
                + "</modelDescription><modelName>" + Upnp.esc(root.name) + "</modelName><UDN>uuid:" + id + "</UDN>"
                + "<serviceList>" + root.services + "</serviceList></device></root>"));
    }

    public void rename(String id, String name) {
        roots.get(id).name = name;
    }

    /** Adds a service to device id: its SCPD holds the state variables given, its actions go to handler. */
    public void service(String id, String type, String stateVariables, Service handler) {
        String name = type.split(":")[3], path = "/" + id + "/" + name;
        roots.get(id).services.append("<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
                + "</serviceId><SCPDURL>" + path + ".xml</SCPDURL><controlURL>" + path + "</controlURL></service>");
        http.createContext(path + ".xml", x -> reply(x, 200, "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><serviceStateTable>" + stateVariables
                + "</serviceStateTable></scpd>"));
        http.createContext(path, x -> {
            Element action = Upnp.body(Upnp.xml(new String(x.getRequestBody().readAllBytes(), UTF_8)));
            String actionName = action.getLocalName();
            try {
                reply(x, 200, Upnp.envelope(type, actionName + "Response", handler.action(actionName, Upnp.args(action))));
            } catch (Upnp.Fault f) {
                reply(x, 500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + f.code + "</errorCode><errorDescription>"
                        + Upnp.esc(f.getMessage()) + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
            }
        });
    }

    /** Serves the files below root at path + their relative path. */
    public void files(String path, File root) {
        files(path, url -> {
            File file = new File(root, url.substring(path.length()));
            return file.getCanonicalPath().startsWith(root.getCanonicalPath()) ? file : null;
        });
    }

    /** Serves at each URL path below path the file that files gives for it. */
    public void files(String path, FileFinder files) {
        http.createContext(path, x -> {
            File file = files.file(x.getRequestURI().getPath());
            if (file == null || !file.isFile()) {
                x.sendResponseHeaders(404, -1);
                x.close();
                return;
            }
            x.getResponseHeaders().set("Content-Type", mime(file.getName()));
            x.sendResponseHeaders(200, file.length());
            try (OutputStream out = x.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
    }

    /** A media file's MIME type by its name; application/octet-stream when unknown. */
    public static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("mp3") ? "audio/mpeg" : ext.equals("m4a") ? "audio/mp4" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("mkv") ? "video/x-matroska" : URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static void reply(HttpExchange x, int code, String xml) throws IOException {
        byte[] bytes = xml.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getByName(Upnp.address());
        for (int port = Upnp.firstPort(); ssdp == null; port++) {
            if (port == Upnp.firstPort() + Upnp.ports()) {
                throw new BindException("every SSDP port is taken");
            }
            try {
                ssdp = new DatagramSocket(port, host);
            } catch (SocketException taken) {
                // the next one then
            }
        }
        http.start();
        Thread answers = new Thread(this::answer, "ssdp");
        answers.setDaemon(true);
        answers.start();
    }

    public void stop() {
        if (ssdp != null) {
            ssdp.close();
        }
        http.stop(0);
    }

    private void answer() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(in);
                String message = new String(buffer, 0, in.getLength(), UTF_8), st = Upnp.header(message, "ST");
                if (!message.startsWith("M-SEARCH") || st == null) {
                    continue;
                }
                for (Map.Entry<String, Root> root : roots.entrySet()) {
                    String udn = "uuid:" + root.getKey(), type = root.getValue().type;
                    if (st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(type) || st.equals(udn)) {
                        byte[] out = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base() + "/" + root.getKey()
                                + ".xml\r\nST: " + st + "\r\nUSN: " + udn + "::" + type + "\r\n\r\n").getBytes(UTF_8);
                        ssdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                }
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }
}
