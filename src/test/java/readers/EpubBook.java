/*
 * Writes a minimal EPUB 3 for an id under AppConfig.sdcardPath/books/<id>/ and builds the
 * PublicationMetadata and Asset that tests hand to the readers. The constructor writes the
 * mimetype, a container.xml pointing at OEBPS/content.opf, one XHTML file per chapter, a nav
 * document and the OPF. It then fills the metadata from the same chapter ids and hrefs, so the
 * files and the metadata agree. chapters(n) supplies the text for n chapters.
 */
package readers;

import com.ralrelix.domain.AppConfig;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.PublicationMetadata;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * An EPUB unpacked as the download leaves it (under the app's folder, where the readers' local
 * server serves from), and its metadata as the OPF reading would hand it on.
 */
public final class EpubBook {
    public final String path;
    public final Asset asset;
    public final PublicationMetadata opf;

    public EpubBook(String id, String... chapters) throws Exception {
        File dir = new File(AppConfig.sdcardPath, "books/" + id);
        // The path ends with a slash, so the file paths below are appended to it directly.
        path = dir.getPath() + "/";
        write(dir, "mimetype", "application/epub+zip");
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The nav item always comes first in the manifest but is kept out of the spine, so the
        // spine lists only the chapters, in order.
        StringBuilder manifest = new StringBuilder("<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> hrefs = new ArrayList<>();
        for (int i = 0; i < chapters.length; i++) {
            // Chapter ids start at 1. With three chapters they are c1, c2 and c3, written to
            // OEBPS/c1.xhtml and so on. With no chapters, the spine, the nav list and both lists
            // stay empty.
            String cid = "c" + (i + 1);
            write(dir, "OEBPS/" + cid + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>" + cid + "</title></head><body><h1>Chapter " + (i + 1) + "</h1><p>" + chapters[i] + "</p></body></html>");
            manifest.append("<item id=\"").append(cid).append("\" href=\"").append(cid).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(cid).append("\"/>");
            nav.append("<li><a href=\"").append(cid).append(".xhtml\">Chapter ").append(i + 1).append("</a></li>");
            ids.add(cid);
            hrefs.add(cid + ".xhtml");
        }
        write(dir, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<body><nav epub:type=\"toc\"><ol>" + nav + "</ol></nav></body></html>");
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Book " + id + "</dc:title><dc:language>zh-TW</dc:language></metadata>"
                + "<manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");

        opf = new PublicationMetadata();
        // identifier gets the full OPF file path, and titleText gets the OEBPS folder, both under
        // path.
        opf.identifier = path + "OEBPS/content.opf";
        opf.titleText = path + "OEBPS/";
        opf.spineItems = ids;
        opf.navItems = hrefs;
        opf.resources = new ArrayList();
        opf.extraProperties = new HashMap<>();
        opf.renditionProperties = new HashMap<>();
        opf.renditionProperties.put("language", "zh-TW");
        opf.publisher = "";
        // language carries the nav document's href, relative to the OEBPS folder.
        opf.language = "nav.xhtml";

        // The PageBook helper builds the asset with user u1 and a single EPUB format; marking it
        // COMPLETED makes it count as downloaded.
        asset = PageBook.asset(id, "application/epub+zip");
        asset.setEpubDownloadStatus(DownloadStatus.COMPLETED);
    }

    public static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // mkdirs creates nested folders such as META-INF and OEBPS on their first write, and
        // Files.write overwrites any existing file.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String[] chapters(int n) {
        String[] texts = new String[n];
        // Index 0 gives "Text of chapter 1.", so chapters(2) yields "Text of chapter 1." and "Text
        // of chapter 2."; n of 0 gives an empty array.
        Arrays.setAll(texts, i -> "Text of chapter " + (i + 1) + ".");
        return texts;
    }
}
