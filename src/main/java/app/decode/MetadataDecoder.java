/*
 * Turns the children of each manifest element in a parsed XML document into Label objects. For
 * each manifest element it walks the children from last to first and skips text nodes. It keeps an
 * entry only when its looked-up attribute starts with the given prefix and its media-type lacks
 * x-url, then copies the entry's href into a new Label. The task completion callback does nothing.
 */
package app.decode;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ralrelix.domain.Label;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a package document's manifest entries (kind 8) and is the completion listener of the
 * messaging topic subscription (kind 11). Its copies of the image library's loader, encoder and
 * lifecycle parts are left to the real library.
 */
public final class MetadataDecoder implements OnCompleteListener {
    /**
     * Static field shared across the process; nothing in this class assigns it.
     */
    public static MetadataDecoder instance;
    public final int sourceKind;

    public MetadataDecoder(int sourceKind) {
        this.sourceKind = sourceKind;
    }

    /**
     * Returns null, not an empty list, when the tag lookup yields no node list or a manifest item
     * comes back null, and any labels already gathered are then dropped; otherwise returns a list
     * of Label entries, possibly empty.
     */
    public ArrayList findManifestItems(Document doc, String src) {
        ArrayList<Label> relevantItems = new ArrayList<>();
        NodeList items = doc.getElementsByTagName("manifest");
        if(items == null) {
            return null;
        } else {
            Label label = null;
            for(int i = 0; i < items.getLength(); i++) {
                Element elem = (Element) items.item(i);
                if(elem == null) {
                    return null;
                } else {
                    NodeList child = elem.getChildNodes();
                    // Walking backwards reverses document order: manifest children a, b and c that
                    // all match give the list [c, b, a].
                    for(int j = child.getLength() -1; j >= 0; j--) {
                        Node content = child.item(j);
                        if(!content.getNodeName().equals("#text")&& content.getNodeName() != null){
                            // indexOf(src) == 0 makes this a prefix test on the attribute value,
                            // not a containment test.
                            if(content.getAttributes() != null &&
                                    content.getAttributes().getNamedItem("").getNodeValue().indexOf(src) == 0) {
                                if(content.getFirstChild() != null) {
                                    content.getFirstChild().getNodeValue();
                                }
                                // indexOf below zero means x-url appears nowhere in the
                                // media-type, so entries containing it anywhere are left out.
                                if(content.getAttributes().getNamedItem("media-type").getNodeValue().indexOf("x-url") < 0) {
                                    String label2 = content.getAttributes().getNamedItem("href").getNodeValue();
                                    label2 = "" + label2;
                                    label = new Label();
                                    label.label = label2;
                                    // Only an entry that made its own label adds one.
                                    content.getAttributes().getNamedItem("").getNodeValue();
                                    label.getClass();
                                    relevantItems.add(label);
                                }
                            }
                        }
                    }
                }
            }
            return relevantItems;
        }
    }

    @Override
    public void onComplete(Task task) { }
}
