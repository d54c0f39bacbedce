package util.pool;

/** The pools' default resetter: leaves a released object as it is. */
public final class NoOpResetter implements Resetter {
    public final int kind;

    public NoOpResetter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void reset(Object object) {
    }
}
