/*
 * Adapts a plain Runnable into a SchedulerTask that runs it, with a toString of the form
 * Task[SimpleName@hash, submissionTime, taskContext].
 */
package scheduler;

import coroutines.Response2;

import java.util.Objects;

public final class WrappedTask extends SchedulerTask {
    public final Runnable block;

    public WrappedTask(Runnable runnable, long j, TaskContext taskContext) {
        super(j, taskContext);
        this.block = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.block.run();
        } finally {
            // Runs whether or not block throws; it only checks that taskContext is non-null and
            // throws NullPointerException otherwise.
            Objects.requireNonNull(this.taskContext);
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder m = new StringBuilder("Task[");
        m.append(this.block.getClass().getSimpleName());
        m.append('@');
        m.append(Response2.identityHash(this.block));
        m.append(", ");
        m.append(this.submissionTime);
        m.append(", ");
        m.append(this.taskContext);
        m.append(']');
        return m.toString();
    }
}
