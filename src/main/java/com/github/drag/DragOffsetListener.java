package com.github.drag;

/** Told how far the panel's top view is dragged: 0 at the top, 1 at the bottom. */
public interface DragOffsetListener {
    void onDragOffset(float offset);
}
