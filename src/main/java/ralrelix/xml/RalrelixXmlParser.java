/*
 * Reads an XML document and turns the child elements of its first matching root element into
 * name-to-text map entries. The stream constructor parses at once, with external entities turned
 * off where the factory supports that, so parseItems works only on the stored DOM. Each call
 * appends to the same items list and returns it, so repeated calls keep adding entries.
 */
package ralrelix.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parses an XML stream into a DOM once in the constructor, then reads the children of the "ralrelix"
 * element on demand.
 */
public final class RalrelixXmlParser {
    public Document document;
    public ArrayList items;
    /**
     * 0 after the stream constructor and 1 after the no-argument one; parseItems runs the same
     * steps for both.
     */
    public final int mode;

    /**
     * Leaves document and items unset, so both public fields must be assigned before parseItems is
     * called.
     */
    public RalrelixXmlParser() {
        this.mode = 1;
        return;
    }

    public RalrelixXmlParser(InputStream ins) throws IOException, ParserConfigurationException, SAXException {
        super();
        this.mode = 0;

	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	// Turning these off stops entity references to outside resources from being fetched during
	// parsing.
	try {
	    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	} catch (ParserConfigurationException e) {
	    // the platform parser may not support these features
	}
	DocumentBuilder db = dbf.newDocumentBuilder();
	// Parsing happens here, so malformed input surfaces as a SAXException from the constructor.
	Document document = db.parse(ins);
	this.document = document;

        this.items = new ArrayList();
	return;
    }

    /** Collects the child elements of the first "ralrelix" element as name/value pairs. */
    public final ArrayList parseItems() {
        switch (this.mode) {
            case 0: {
                HashMap hm;
                NodeList items;
                NodeList root = document.getElementsByTagName("ralrelix");

                // One map per call is added to the list once per element, so the list holds
                // repeated references to this same map, which ends up with every name read in this
                // call.
                hm = new HashMap();
                // If there is no "ralrelix" element, item(0) returns null and this throws
                // NullPointerException.
                items = root.item(0).getChildNodes();
                for (int i = 0; i < items.getLength(); ++i) {

                    Node item = items.item(i);
                    String nn = item.getNodeName();
                    // Skips the whitespace text nodes between elements, whose name is #text; other
                    // node kinds such as comments are not filtered.
                    if (nn != null && !nn.equals("#text")) {
                        String v;
                        // Takes the first child's value, the element's text; an element with no
                        // children maps to an empty string, and one whose first child is an
                        // element maps to null.
                        if (item.getChildNodes().item(0) != null)
                            v = item.getChildNodes().item(0).getNodeValue();
                        else
                            v = "";
                        // A repeated name overwrites the earlier value: <a>1</a><a>2</a> leaves a
                        // mapped to 2, and the map is added twice.
                        hm.put(item.getNodeName(), v);
                        this.items.add(hm);
                    }

                }

                return this.items;
            }

            default: {

                NodeList items;
                HashMap hm;
                NodeList root;

                // Same steps as mode 0, with the same map and list behaviour.
                root = this.document.getElementsByTagName("ralrelix");

                hm = new HashMap();
                items = root.item(0).getChildNodes();
                for (int i = 0; i < items.getLength(); ++i) {

                    Node item = items.item(i);
                    String nn = item.getNodeName();
                    if (nn != null && !nn.equals("#text")) {
                        String v;
                        if (item.getChildNodes().item(0) != null)
                            v = item.getChildNodes().item(0).getNodeValue();
                        else
                            v = "";
                        hm.put(item.getNodeName(), v);
                        this.items.add(hm);
                    }

                }

                return this.items;
            }
        }
    }
}
