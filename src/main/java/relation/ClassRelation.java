package relation;

/**
 * A link from a source type to a target type (EntranceRegistry.findRelatedTypes).
 */
public final class ClassRelation {
    public final Class source;
    public final Class target;

    public ClassRelation(Class source, Class target) {
        this.source = source;
        this.target = target;
    }
}
