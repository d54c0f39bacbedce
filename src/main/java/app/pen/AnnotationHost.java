package app.pen;

/** The reader that pen marks belong to (the page reader implements it). */
public interface AnnotationHost {
}
