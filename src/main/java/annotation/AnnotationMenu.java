package annotation;

/** The annotation popup menu a PDF view can be handed (PdfGlView.setAnnotMenu); the GL view shows none. */
public interface AnnotationMenu {
}
