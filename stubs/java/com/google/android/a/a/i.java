// Stand-in for the licence library's checker: a licence server that always refuses.
package com.google.android.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private m pending;

    public i(Context context, t policy, String publicKey) {
    }

    /** Answers "not allowed" on the main thread, as a server reply would arrive later. */
    public synchronized void a(m callback) {
        pending = callback;
        handler.post(new Runnable() {
            @Override
            public void run() {
                m callback;
                synchronized (i.this) {
                    callback = pending;
                    pending = null;
                }
                if (callback != null) {
                    callback.b();
                }
            }
        });
    }

    /** Drops an answer not yet delivered. */
    public synchronized void a() {
        pending = null;
    }
}
