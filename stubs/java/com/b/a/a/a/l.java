// Stand-in for the in-app billing helper's inventory: the SKUs owned.
package com.b.a.a.a;

import java.util.HashSet;
import java.util.Set;

public class l {
    private final Set<String> owned;

    l(Set<String> owned) {
        this.owned = new HashSet<String>(owned);
    }

    public boolean a(String sku) {
        return owned.contains(sku);
    }
}
