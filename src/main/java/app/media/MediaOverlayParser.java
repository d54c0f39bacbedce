package app.media;

import android.content.Context;

import com.ralrelix.epub.domain.EpubMedia;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The readers' shared display state (screen and page view sizes, spread and page order flags,
 * whether pages are drawn with the PDF library), the SMIL media overlay reader and the
 * "tutorial shown" marks.
 */
public final class MediaOverlayParser {
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static boolean hasSpread;
    public static boolean spreadBook;
    public static boolean isRightToLeft;
    /** Pages are single-page PDFs drawn by the PDF library; off, they are images. */
    public static boolean radaeeEnabled;

    private MediaOverlayParser() {
    }

    /** The overlay's clips in order: each par's text src and its audio src, clipBegin, clipEnd. */
    public static ArrayList parse(String smilPath) throws Exception {
        ArrayList list = new ArrayList();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        NodeList pars = factory.newDocumentBuilder().parse(new File(smilPath)).getElementsByTagName("par");
        for (int i = 0; i < pars.getLength(); i++) {
            Element par = (Element) pars.item(i);
            EpubMedia media = new EpubMedia();
            media.setNodeIndex(i);
            media.setId(par.getAttribute("id"));
            NodeList texts = par.getElementsByTagName("text");
            if (texts.getLength() > 0) {
                media.setTextSrc(((Element) texts.item(0)).getAttribute("src"));
            }
            NodeList audios = par.getElementsByTagName("audio");
            if (audios.getLength() > 0) {
                Element audio = (Element) audios.item(0);
                media.setSrc(audio.getAttribute("src"));
                media.setClipBegin(audio.getAttribute("clipBegin"));
                media.setClipEnd(audio.getAttribute("clipEnd"));
            }
            list.add(media);
        }
        return list;
    }

    /** Notes in the shelf's preferences that the tutorial under key was shown. */
    public static void markShown(Context context, String key) {
        context.getSharedPreferences("Box", 0).edit().putString(key, "shown").apply();
    }
}
