// Stand-in for the in-app billing helper's inventory-query listener.
package com.b.a.a.a;

public interface j {
    void a(k result, l inventory);
}
