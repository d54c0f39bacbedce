/*
 * Singleton dispatcher that ignores the coroutine context and hands every runnable to the DEFAULT
 * dispatcher's scheduler with the UNCONFINED task context.
 */
package scheduler;

import context.CoroutineContext;
import coroutines.Dispatcher;

public final class ScheduledDispatcher extends Dispatcher {
    public static final ScheduledDispatcher INSTANCE = new ScheduledDispatcher();

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        Dispatchers.DEFAULT.scheduler.dispatchTask(runnable, DispatcherDefaults.UNCONFINED, false);
    }
}
