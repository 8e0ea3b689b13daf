package com.elleren.dashboard.dialogs;

import android.content.DialogInterface;

/**
 * Runs the page setting tapped in PageSettingsDialog: 0 opens the background settings, 1 adds a
 * page after the selected one (host.insertPage), 2 deletes the selected page (host.removeSelectedPage).
 */
final class PageSettingsClickListener implements DialogInterface.OnClickListener {
    final PageSettingsDialog owner;

    PageSettingsClickListener(final PageSettingsDialog frag) {
        this.owner = frag;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case 0:
                new BackgroundSettingsDialog().show(this.owner.getActivity().getSupportFragmentManager(),
                        "fragment_background_settings");
                break;
            case 1:
                this.owner.host.insertPage();
                break;
            case 2:
                this.owner.host.removeSelectedPage();
                break;
        }
    }
}
