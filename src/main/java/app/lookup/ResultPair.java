/*
 * Bundles two lookup results in final fields, exposed as first and second in the order they are
 * passed.
 */
package app.lookup;

import app.reader.data.TaggedDelegate;

// ResultPair — holds two lookup results
public final class ResultPair {

    public final TaggedDelegate first;
    public final TaggedDelegate second;

    public ResultPair(TaggedDelegate a, TaggedDelegate b) {
        this.first  = a;
        this.second = b;
    }
}
