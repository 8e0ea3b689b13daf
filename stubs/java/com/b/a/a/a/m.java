// Stand-in for the in-app billing helper's purchase record.
package com.b.a.a.a;

public class m {
    private final String sku;

    m(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
