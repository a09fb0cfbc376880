/*
 * Host stand-in (test scope): the SAX parser that Android's javax.xml.parsers hands out. Android's
 * reader (Expat) processes namespaces unless told not to, so handlers get the localName; the JDK's
 * parser, which Robolectric leaves in place, fills it only when namespace-aware. This factory is the
 * JDK's, namespace-aware from the start as Android's. Named in
 * src/test/resources/META-INF/services/javax.xml.parsers.SAXParserFactory.
 */
package standin.shadows;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HostSAXParserFactory extends SAXParserFactory {
  private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

  public HostSAXParserFactory() {
    jdk.setNamespaceAware(true);
  }

  @Override
  public void setNamespaceAware(boolean awareness) {
    jdk.setNamespaceAware(awareness);
  }

  @Override
  public boolean isNamespaceAware() {
    return jdk.isNamespaceAware();
  }

  @Override
  public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
    return jdk.newSAXParser();
  }

  @Override
  public void setFeature(String name, boolean value)
      throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
    jdk.setFeature(name, value);
  }

  @Override
  public boolean getFeature(String name)
      throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
    return jdk.getFeature(name);
  }
}
