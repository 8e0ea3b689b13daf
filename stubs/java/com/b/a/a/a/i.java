// Stand-in for the in-app billing helper's setup-finished listener.
package com.b.a.a.a;

public interface i {
    void a(k result);
}
