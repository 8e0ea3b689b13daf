// Stand-in for the licence library's result callback (allow / don't allow / application error).
package com.google.android.a.a;

public interface m {
    void a();

    void b();

    void a(int errorCode);
}
