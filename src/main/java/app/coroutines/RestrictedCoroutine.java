package app.coroutines;

import continuations.Continuation;
import continuations.CoroutineContext;
import continuations.EmptyCoroutineContext;

/**
 * Base class for a coroutine with restricted suspension; it always runs in the empty coroutine context.
 */
public abstract class RestrictedCoroutine extends ReaderActivityBase {
    public RestrictedCoroutine(Continuation completion) {
        super(completion);
        // A null completion skips this check; any other context is rejected because getContext
        // always reports the empty context.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException(("Coroutines with restricted suspension must have EmptyCoroutineContext").toString());
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
