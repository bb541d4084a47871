/*
 * Base for suspend lambdas that fixes the arity at two and renders itself as a lambda when it has
 * no completion.
 */
package app.coroutine;

import coroutines.Continuation;

import runtime.FunctionBase;
import runtime.Intrinsics;
import runtime.Reflection;
import runtime.ReflectionFactory;

public abstract class LambdaImpl extends ContinuationImpl implements FunctionBase<Object> {
    public final int arity;

    public LambdaImpl(Continuation completion) {
        super(completion);
        arity = 2;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        String invoke;
        // A lambda not yet bound to a completion is rendered through ReflectionFactory; a bound
        // one uses the inherited text.
        if (this.completion == null) {
            Reflection.factory.getClass();
            invoke = ReflectionFactory.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(invoke, "renderLambdaToString(this)");
        } else {
            invoke = super.toString();
        }
        return invoke;
    }
}
