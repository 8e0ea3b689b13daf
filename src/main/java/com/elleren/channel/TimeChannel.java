package com.elleren.channel;

import com.elleren.ElleRenApplication;

public final class TimeChannel extends Channel {

    public TimeChannel(String name) {
        super(name);
    }

    /**
     * Returns the time in seconds as indexed from the time this application was started.
     */
    @Override
    public final float getValue() {
        // Seconds since ElleRenApplication.getStartTime(), so 2500 ms elapsed gives 2.5.
        return ((float) (System.currentTimeMillis() - ElleRenApplication.getStartTime()) / 1000f);
    }


    @Override
    public final float valueAt(int index, int subIndex) {
        // Indices are ignored; every element is the current time.
        return getValue();
    }

    @Override
    public final boolean isComputed() {
        return true;
    }

}
