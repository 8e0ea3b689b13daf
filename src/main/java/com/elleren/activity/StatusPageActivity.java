/*
 * Activity that fills its content view with a StatusPageFragment.
 */
package com.elleren.activity;

import android.os.Bundle;

import com.elleren.fragment.StatusPageFragment;

/**
 * Hosts the status page.
 */
public class StatusPageActivity extends ElleRenFragmentActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state means the fragment manager already recreated the fragment, and adding
        // another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatusPageFragment()).commit();
        }
    }
}
