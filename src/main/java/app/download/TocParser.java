package app.download;

import com.ralrelix.domain.ContentGroup;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's table of contents from its navigation document: one ContentGroup per entry (title the
 * entry's target path under the document's folder, summary its label, count its depth, items its
 * sub-entries). prefix is the document's namespace prefix; top-level entries go to results.
 */
public final class TocParser {
    public String prefix = "";
    public List<ContentGroup> results = new ArrayList<>();

    /** A list entry: its link (href) and label, and the entries of its nested list. */
    public ContentGroup collectItem(Node item, String base, boolean child, int depth) {
        ContentGroup group = entry(item, "href", base, depth);
        for (Node list = item.getFirstChild(); list != null; list = list.getNextSibling()) {
            for (Node sub = list.getFirstChild(); sub != null; sub = sub.getNextSibling()) {
                if (sub.getNodeName().equals(item.getNodeName())) {
                    group.items.add(collectItem(sub, base, true, depth + 1));
                }
            }
        }
        return add(group, child);
    }

    /** A navigation point: its content's src and label, and the points inside it. */
    public ContentGroup collectMeta(Node point, String base, boolean child) {
        ContentGroup group = entry(point, "src", base, nestingDepth(point));
        for (Node sub = point.getFirstChild(); sub != null; sub = sub.getNextSibling()) {
            if (sub.getNodeName().equals(point.getNodeName())) {
                group.items.add(collectMeta(sub, base, true));
            }
        }
        return add(group, child);
    }

    private static int nestingDepth(Node node) {
        int depth = 0;
        for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (parent.getNodeName().equals(node.getNodeName())) {
                depth++;
            }
        }
        return depth;
    }

    private ContentGroup add(ContentGroup group, boolean child) {
        if (!child && group.title != null) {
            results.add(group);
        }
        return group;
    }

    private static ContentGroup entry(Node node, String attribute, String base, int depth) {
        ContentGroup group = new ContentGroup();
        group.items = new ArrayList();
        group.count = depth;
        Node target = find(node, attribute, node.getNodeName());
        if (target != null) {
            group.title = base + target.getAttributes().getNamedItem(attribute).getNodeValue();
        }
        Node label = find(node, null, node.getNodeName());
        group.summary = label == null ? "" : label.getNodeValue().trim();
        return group;
    }

    /** The first node under node (not inside a nested entry) with the attribute, or the first non-blank text when attribute is null. */
    private static Node find(Node node, String attribute, String entryName) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals(entryName)) {
                continue;
            }
            if (attribute == null ? child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().trim().isEmpty()
                    : child.getAttributes() != null && child.getAttributes().getNamedItem(attribute) != null) {
                return child;
            }
            Node found = find(child, attribute, entryName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
