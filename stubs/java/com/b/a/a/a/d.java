// Stand-in for the in-app billing helper: a billing service that answers unpaid; only a test's setBought marks a SKU bought.
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class d {
    private static final Set<String> bought = new HashSet<String>();

    public d(Context context, String base64Key) {
    }

    /** For tests only: marks a SKU bought (or not) for the inventory queries that follow. */
    public static synchronized void setBought(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        } else {
            bought.remove(sku);
        }
    }

    /** Setup always succeeds. */
    public void a(i listener) {
        listener.a(new k(true, "Setup successful."));
    }

    /** The inventory holds what a test marked bought, otherwise nothing. */
    public void a(j listener) {
        l inventory;
        synchronized (d.class) {
            inventory = new l(bought);
        }
        listener.a(new k(true, "Inventory refreshed."), inventory);
    }

    /** A purchase flow never buys. */
    public void a(Activity activity, String sku, h listener, String payload) {
        listener.a(new k(false, "Purchase of " + sku + " not available."), null);
    }

    /** No purchase screen is ever started, so no result is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void a() {
    }
}
