/*
 * Maps each class to a ModelEntry built from a list and allows each class to be registered only
 * once.
 */
package com.bumptech.glide;

import java.util.HashMap;
import java.util.List;

import loader.ModelEntry;

public final class ModelEntryRegistry {

    public final HashMap entries;

    public ModelEntryRegistry(int i) {
        // Both branches create an empty HashMap, so the argument does not change the result.
        if (i != 1) {
            this.entries = new HashMap();
        } else {
            this.entries = new HashMap();
        }
    }

    public void register(Class cls, List list) {
        ModelEntry entry = new ModelEntry(list);
        // put returns the previous mapping, so a non-null result means the class was already
        // present; by then the new entry has already replaced the old one.
        if (((ModelEntry) this.entries.put(cls, entry)) == null) {
            return;
        }
        throw new IllegalStateException(PageRenderTask.decodeString(80, "") + cls);
    }
}
