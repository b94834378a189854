// Stand-in for Google Play services' PendingResult: the real one forwards to the Play services app,
// which these machines lack. Here it wraps the work that makes the result: await() runs it on the
// calling thread (a worker thread, as with the real one); setResultCallback runs it later on the
// main looper and hands the result to the callback there.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final Callable<R> work;

    /** @param work makes the result; it reports its own failures in the result's Status */
    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    public R await() {
        try {
            return work.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The timeout is ignored here; the real call gives up once it passes.
     */
    public R await(long time, TimeUnit unit) {
        return await();
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(await());
            }
        });
    }
}
