/*
 * Base dispatcher that owns one CoroutineScheduler, built from the constructor's four arguments.
 * It submits every runnable to that scheduler with the NON_BLOCKING task context and ignores the
 * coroutine context.
 */
package scheduler;

import context.CoroutineContext;
import coroutines.ExecutorDispatcher;

public abstract class SchedulerDispatcher extends ExecutorDispatcher {
    public final CoroutineScheduler scheduler;

    public SchedulerDispatcher(int i, int i2, long j, String str) {
        this.scheduler = new CoroutineScheduler(i, i2, j, str);
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        this.scheduler.dispatchTask(runnable, DispatcherDefaults.NON_BLOCKING, false);
    }
}
