// Stand-in for the in-app billing helper's result of a billing call.
package com.b.a.a.a;

public class k {
    private final boolean success;
    private final String message;

    k(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean a() {
        return success;
    }

    public boolean b() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
