/*
 * Adds a coroutine context and a cached intercepted continuation on top of BaseContinuation. The
 * context is either passed in or, by default, taken from the completion continuation, and
 * getContext refuses a null one. releaseIntercepted hands the cached continuation back to the
 * interceptor found in that context, then marks the slot with CompletedContinuation.INSTANCE.
 */
package app.coroutine;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;

import runtime.Intrinsics;

public abstract class ContinuationImpl extends BaseContinuation {
    public ContinuationImpl(Continuation<Object> completion) {
        // When completion is null the context is null too, so a later getContext call fails its
        // not-null check.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public ContinuationImpl(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    public final CoroutineContext context;

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext coroutineContext = this.context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    public transient Continuation<Object> intercepted;

    @Override
    public final void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // Null means nothing was cached and this means no separate continuation was made, so only
        // a distinct continuation is handed to the interceptor.
        if (continuation != null && continuation != this) {
            CoroutineContext coroutineContext = this.context;
            Intrinsics.checkNotNull(coroutineContext);
            CoroutineContext.Element element = coroutineContext.get(ContinuationInterceptor.Key.a);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        // Set whether or not a release happened, so the slot never keeps the old continuation.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
