package epub;

import com.ralrelix.domain.EpubUtils;

/**
 * State of an unpacked EPUB, by kind. 1: a book folder (filePath) whose OPF file is looked up.
 * 2: a record lookup's key comparison mode (mode).
 */
public final class EpubState {
    public final int kind;
    public String filePath;
    public String mode;

    public EpubState(int kind) {
        this.kind = kind;
    }

    /** Kind 3: a video's OPF file as the content server gave it. */
    public String opfPath;

    /** The OPF file named by the folder's META-INF/container.xml, or null. */
    public String findOpfPath() {
        return EpubUtils.findOpfPath(filePath.endsWith("/") ? filePath : filePath + "/");
    }
}
