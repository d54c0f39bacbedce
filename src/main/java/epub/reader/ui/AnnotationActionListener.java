/*
 * Callbacks the host context implements: the memo popup deletes or updates an annotation here, or
 * hands its text to share, search, wiki or translate actions.
 */
package epub.reader.ui;

import com.ralrelix.domain.epub.EpubCFIAnnotation;

public interface AnnotationActionListener {
    void deleteAnnotation(EpubCFIAnnotation annotation);

    void updateAnnotation(EpubCFIAnnotation annotation);

    void shareAnnotation(String text);

    void searchAnnotation(String text);

    void wikiAnnotation(String text);

    void translateAnnotation(String text);
}
