/*
 * Lock-free ring buffer of 128 task slots: the owner adds with pushTask and takes from the
 * consumer end with pollTask, while stealAt lets any thread take the task at a given index.
 * Producer and consumer indices only grow and are masked with 127 to pick a slot. Their difference
 * is the number of claimed slots. A separate counter tracks queued tasks whose mode is 1, and it
 * is raised on push and lowered on every removal. pushTask advances producerIndex with a plain
 * increment, not a compare-and-set.
 */
package scheduler;

import coroutines.Debug;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class WorkQueue {
    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(WorkQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "consumerIndex");
    public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "blockingTasksInBuffer");
    private volatile int blockingTasksInBuffer;
    private volatile int consumerIndex;
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;
    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);

    public final SchedulerTask pushTask(SchedulerTask schedulerTask) {
        AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = producerIndexUpdater;
        // The queue counts as full at 127, not 128, so one slot always stays spare. For example,
        // producer 200 and consumer 73 rejects the task. Returning the task signals rejection, and
        // null means it was accepted.
        if (atomicIntegerFieldUpdater.get(this) - consumerIndexUpdater.get(this) == 127) {
            return schedulerTask;
        }
        int i = schedulerTask.taskContext.mode;
        if (i == 1) {
            blockingTasksInBufferUpdater.incrementAndGet(this);
        }
        int i2 = atomicIntegerFieldUpdater.get(this) & 127;
        AtomicReferenceArray atomicReferenceArray = this.buffer;
        // A consumer may have claimed this slot by advancing consumerIndex but not yet cleared it
        // with getAndSet, so the producer spins until the slot is empty.
        while (atomicReferenceArray.get(i2) != null) {
            Thread.yield();
        }
        this.buffer.lazySet(i2, schedulerTask);
        // The slot is written before the index advances, so a consumer that sees the new
        // producerIndex finds the task in place.
        atomicIntegerFieldUpdater.incrementAndGet(this);
        return null;
    }

    public final SchedulerTask pollTask() {
        while (true) {
            AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = consumerIndexUpdater;
            int i = atomicIntegerFieldUpdater.get(this);
            // Equal indices mean the queue is empty.
            if (i - producerIndexUpdater.get(this) == 0) {
                return null;
            }
            int i2 = i & 127;
            // The index is claimed by compare-and-set; if another consumer won, the loop rereads
            // both indices.
            if (atomicIntegerFieldUpdater.compareAndSet(this, i, i + 1)) {
                SchedulerTask schedulerTask = (SchedulerTask) this.buffer.getAndSet(i2, null);
                // stealAt can empty a slot without moving any index, so a claimed slot may hold
                // null; the loop then moves on to the next index.
                if (schedulerTask == null) {
                    continue;
                } else {
                    int i3 = schedulerTask.taskContext.mode;
                    if (i3 == 1) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                        boolean z = Debug.ENABLED;
                    }
                    return schedulerTask;
                }
            }
        }
    }

    /**
     * Takes the task at masked index i only if its mode-1 state equals z. It returns null if the
     * slot is empty, holds the other kind of task, or is taken first by another thread. No index
     * moves, so pollTask later finds the slot null and skips it.
     */
    public final SchedulerTask stealAt(int i, boolean z) {
        int i2 = i & 127;
        AtomicReferenceArray atomicReferenceArray = this.buffer;
        SchedulerTask schedulerTask = (SchedulerTask) atomicReferenceArray.get(i2);
        if (schedulerTask == null) {
            return null;
        }
        if ((schedulerTask.taskContext.mode == 1) != z) {
            return null;
        }
        // The compare-and-set is retried while the same task still sits in the slot; once the slot
        // changes, another thread has taken it.
        do {
            if (atomicReferenceArray.compareAndSet(i2, schedulerTask, null)) {
                if (z) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }
                return schedulerTask;
            }
        } while (atomicReferenceArray.get(i2) == schedulerTask);
        return null;
    }
}
