package com.elleren.dashboard;

import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Restarts the edit Action Mode of the dashboard fragment when asked to by a delayed message
 */
final class ActionModeHandler extends Handler {
    final DashboardFragment owner;

    ActionModeHandler(DashboardFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only MESSAGE_DELAYED_EDITOR (2) restarts the edit mode. Other values, including 0, are
        // ignored.
        if (msg.what == DashboardFragment.MESSAGE_DELAYED_EDITOR) {
            owner.actionMode = ((SherlockFragmentActivity) owner.getActivity()).startActionMode(owner);
        }
    }
}
