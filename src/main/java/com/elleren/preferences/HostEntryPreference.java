package com.elleren.preferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputFilter;
import android.util.AttributeSet;

/**
 * A text preference for an IPv4 address: typing is limited to what can still become one.
 */
public class HostEntryPreference extends EditTextPreference {

    public HostEntryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setFilters(new InputFilter[] { new IpAddressInputFilter(this) });
    }
}
