// Stand-in for the licence library's obfuscator of cached responses; the refusing checker caches nothing.
package com.google.android.a.a;

public class a_2 {
    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
