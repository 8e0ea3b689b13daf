// Stand-in for the licence library's server-managed policy; the refusing checker asks it nothing.
package com.google.android.a.a;

import android.content.Context;

public class t {
    public t(Context context, a_2 obfuscator) {
    }
}
