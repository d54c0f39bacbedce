package binding;

import handler.TypeHandler;

/**
 * Binds a type to the handler that serves it (EntranceRegistry.findByClass).
 */
public final class ContentBinding {
    public final Class type;
    public final TypeHandler handler;

    public ContentBinding(Class type, TypeHandler handler) {
        this.type = type;
        this.handler = handler;
    }
}
