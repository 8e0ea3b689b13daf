package com.elleren.tuningui.dialogs;

public interface ValueSelectedListener {
    void onValueSelected(double value);
}
