/*
 * Runnable that completes the given RxJava single with false when run; the emitter is untyped.
 */
package com.quabelor.xmobile.mydevices;

import io.reactivex.SingleEmitter;

public final class EmitFalseRunnable implements Runnable
{
    public final SingleEmitter emitter;

    @Override
    public final void run()
    {
        emitter.onSuccess(Boolean.FALSE);
    }

    public EmitFalseRunnable(SingleEmitter emitter)
    {
        this.emitter = emitter;
    }
}
