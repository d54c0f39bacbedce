/*
 * Runnable base for scheduled work that carries its submission time and its TaskContext, both
 * mutable after construction.
 */
package scheduler;

public abstract class SchedulerTask implements Runnable {
    public long submissionTime;
    public TaskContext taskContext;

    public SchedulerTask(long j, TaskContext taskContext2) {
        this.submissionTime = j;
        this.taskContext = taskContext2;
    }
}
