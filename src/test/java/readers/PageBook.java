package readers;

import com.bumptech.glide.CodecUtils;
import com.bumptech.glide.e_2;
import com.ralrelix.domain.Asset;
import com.ralrelix.domain.DownloadStatus;
import com.ralrelix.domain.Format;
import com.ralrelix.domain.PublicationMetadata;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A page book unpacked as the download leaves it (page images and the OPF), and its metadata as
 * the OPF reading would hand it on (EpubUtils.parseOpf reads names left empty).
 */
public final class PageBook {
    /** Media item ids that hold the hidden marks by which the text load sorts audio from video. */
    public static final String AUDIO = "a-" + CodecUtils.decode(-2, "?*dhm");
    public static final String VIDEO = "v-" + CodecUtils.decode(117, "#?3=6");

    public final String path;
    public final Asset asset;
    public final PublicationMetadata opf;

    /** pages pages; spread the OPF's rendition:spread; media the page index that links audio and video. */
    public PageBook(File dir, int pages, String spread, int media) throws Exception {
        this(dir, pages, spread, media, VIDEO);
    }

    /** video: the id of the video item (its hidden mark tells the readers what it is). */
    public PageBook(File dir, int pages, String spread, int media, String video) throws Exception {
        path = dir.getPath() + "/";
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        List<String> hrefs = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= pages; i++) {
            ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "p" + i + ".jpg"));
            // A video book's page links its video alone.
            String links = video.equals(VIDEO) ? AUDIO + " " + video : video;
            String overlay = i == media + 1 ? " media-overlay=\"" + links + "\"" : "";
            manifest.append("<item id=\"p").append(i).append("\" href=\"p").append(i)
                    .append(".jpg\" media-type=\"image/jpeg\"").append(overlay).append("/>");
            spine.append("<itemref idref=\"p").append(i).append("\"/>");
            hrefs.add("p" + i + ".jpg");
            ids.add("p" + i);
        }
        manifest.append("<item id=\"" + AUDIO + "\" href=\"a1.mp3\" media-type=\"audio/mpeg\"/>")
                .append("<item id=\"" + video + "\" href=\"v1.mp4\" media-type=\"video/mp4\"/>");
        File opfFile = new File(dir, "content.opf");
        Files.write(opfFile.toPath(), ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\">"
                + "<metadata/><manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "a1.mp3").toPath(), new byte[16]);
        Files.write(new File(dir, "v1.mp4").toPath(), new byte[16]);

        opf = new PublicationMetadata();
        opf.identifier = opfFile.getPath();
        opf.titleText = path;
        opf.navItems = hrefs;
        opf.spineItems = ids;
        opf.resources = new ArrayList();
        opf.extraProperties = new HashMap<>();
        opf.renditionProperties = new HashMap<>(Collections.singletonMap("rendition:spread", spread));
        // Left-to-right page order, under the hidden key and value that the reader compares.
        opf.renditionProperties.put(e_2.c(16, ""), e_2.c(4, ""));
        opf.publisher = "";
        opf.language = "";

        asset = asset("b1", "application/phej");
        asset.setNonepubDownloadStatus(DownloadStatus.COMPLETED);
    }

    public static Asset asset(String id, String mimetype) {
        Asset a = new Asset();
        a.setUserId("u1");
        a.setVendor("lib");
        a.setUuid("uuid-" + id);
        a.setId(id);
        a.setTitle("Book " + id);
        Format f = new Format();
        f.setMimetype(mimetype);
        f.setSize(10);
        List<Format> formats = new ArrayList<>();
        formats.add(f);
        a.setFormats(formats);
        return a;
    }
}
