/*
 * Runnable that completes the given RxJava single with true when run; the emitter is untyped.
 */
package com.quabelor.xmobile.mydevices;

import io.reactivex.SingleEmitter;

public final class EmitTrueRunnable implements Runnable
{
    public final SingleEmitter emitter;

    @Override
    public final void run()
    {
        emitter.onSuccess(Boolean.TRUE);
    }

    public EmitTrueRunnable(SingleEmitter emitter)
    {
        this.emitter = emitter;
    }
}
