package com.github.drag;

/** Told where a draggable panel came to rest. */
public interface DraggableListener {
    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();
}
