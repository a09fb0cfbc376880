package standin.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in code (not the product's): the media server part of the shared UPnP helper (see Upnp), a
 * ContentDirectory that answers Browse with a server's own browse, and Search by browsing the
 * container and every container below it, keeping the objects that match the criteria: the page
 * asked for, as DIDL-Lite in the form Browse gives, with the counts. Criteria as UPnP writes them:
 * "*", or PROPERTY OP "VALUE" (OP one of =, !=, contains, doesNotContain, derivedfrom) and
 * PROPERTY exists true|false, joined by and/or (and binds first) and grouped in parentheses;
 * PROPERTY is a DIDL element (dc:title, upnp:class...) or @attribute; strings compare ignoring case.
 */
public final class ContentDirectory {
    // "(", ")", a quoted string (with \" and \\ escapes) or a word
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|\"(?:\\\\.|[^\"\\\\])*\"|[^\\s()\"]+)");

    private final List<String> tokens = new ArrayList<>();
    private int next = 0;

    private ContentDirectory(String criteria) throws Upnp.Fault {
        Matcher m = TOKEN.matcher(criteria);
        for (int at = 0; at < criteria.stripTrailing().length(); at = m.end()) {
            if (!m.find(at) || m.start() != at) {
                throw invalid();
            }
            tokens.add(m.group(1));
        }
    }

    /** Browse by browse; Search over browse's objects. */
    public static UpnpServer.Service service(UpnpServer.Service browse) {
        return (action, in) -> {
            if (!action.equals("Search")) {
                return browse.action(action, in);
            }
            Predicate<Element> criteria = criteria(in.get("SearchCriteria"));
            List<Element> found = new ArrayList<>();
            search(browse, in.get("ContainerID"), criteria, found);
            int start = Math.min(Integer.parseInt(in.get("StartingIndex")), found.size());
            int count = Integer.parseInt(in.get("RequestedCount"));
            int end = count == 0 ? found.size() : Math.min(found.size(), start + count);
            try {
                Document didl = Upnp.xml(Upnp.browseResult(List.<String>of(), s -> s, 0)[1]);
                for (Element e : found.subList(start, end)) {
                    didl.getDocumentElement().appendChild(didl.importNode(e, true));
                }
                LSSerializer xml = ((DOMImplementationLS) didl.getImplementation()).createLSSerializer();
                xml.getDomConfig().setParameter("xml-declaration", false);
                return new String[] {"Result", xml.writeToString(didl), "NumberReturned", "" + (end - start),
                        "TotalMatches", "" + found.size(), "UpdateID", "1"};
            } catch (IOException e) {
                throw new Upnp.Fault(501, "Action Failed");
            }
        };
    }

    /** Adds to found each object below container id that matches, a page of 100 at a time. */
    private static void search(UpnpServer.Service browse, String id, Predicate<Element> criteria, List<Element> found)
            throws Upnp.Fault {
        for (int start = 0, total = 1; start < total; ) {
            // Upnp.browseResult's order: Result, NumberReturned, TotalMatches, UpdateID
            String[] out = browse.action("Browse", Map.of("ObjectID", id, "BrowseFlag", "BrowseDirectChildren", "Filter", "*",
                    "StartingIndex", "" + start, "RequestedCount", "100", "SortCriteria", ""));
            List<Element> objects;
            try {
                objects = Upnp.children(Upnp.xml(out[1]).getDocumentElement());
            } catch (IOException e) {
                throw new Upnp.Fault(501, "Action Failed");
            }
            total = objects.isEmpty() ? 0 : Integer.parseInt(out[5]);
            start += objects.size();
            for (Element e : objects) {
                if (criteria.test(e)) {
                    found.add(e);
                }
                if (e.getLocalName().equals("container")) {
                    search(browse, e.getAttribute("id"), criteria, found);
                }
            }
        }
    }

    /** The criteria as a test of a DIDL-Lite object; Fault 708 if they are none. */
    private static Predicate<Element> criteria(String criteria) throws Upnp.Fault {
        if (criteria == null || criteria.trim().equals("*")) {
            return e -> true;
        }
        ContentDirectory parser = new ContentDirectory(criteria);
        Predicate<Element> test = parser.or();
        if (parser.next < parser.tokens.size()) {
            throw invalid();
        }
        return test;
    }

    private Predicate<Element> or() throws Upnp.Fault {
        Predicate<Element> test = and();
        while (take("or")) {
            test = test.or(and());
        }
        return test;
    }

    private Predicate<Element> and() throws Upnp.Fault {
        Predicate<Element> test = relation();
        while (take("and")) {
            test = test.and(relation());
        }
        return test;
    }

    private Predicate<Element> relation() throws Upnp.Fault {
        if (take("(")) {
            Predicate<Element> test = or();
            if (!take(")")) {
                throw invalid();
            }
            return test;
        }
        String property = token(), op = token(), value = token();
        if (op.equals("exists")) {
            return e -> (value(e, property) != null) == value.equals("true");
        } else if (!value.startsWith("\"")) {
            throw invalid();
        }
        String v = value.substring(1, value.length() - 1).replaceAll("\\\\(.)", "$1").toLowerCase(Locale.ROOT);
        switch (op) {
        case "=":
            return e -> v.equals(value(e, property));
        case "!=":
            return e -> !v.equals(value(e, property));
        case "contains":
            return e -> value(e, property) != null && value(e, property).contains(v);
        case "doesNotContain":
            return e -> value(e, property) == null || !value(e, property).contains(v);
        case "derivedfrom":
            return e -> value(e, property) != null && value(e, property).startsWith(v);
        default:
            throw invalid();
        }
    }

    /** The object's property in lower case, null if it has none. */
    private static String value(Element e, String property) {
        String value = property.startsWith("@") ? e.getAttribute(property.substring(1))
                : Upnp.text(e, property.substring(property.indexOf(':') + 1));
        return value == null || value.isEmpty() ? null : value.toLowerCase(Locale.ROOT);
    }

    private boolean take(String token) {
        if (next < tokens.size() && tokens.get(next).equals(token)) {
            next++;
            return true;
        }
        return false;
    }

    private String token() throws Upnp.Fault {
        if (next == tokens.size()) {
            throw invalid();
        }
        return tokens.get(next++);
    }

    private static Upnp.Fault invalid() {
        return new Upnp.Fault(708, "Unsupported or invalid search criteria");
    }
}
