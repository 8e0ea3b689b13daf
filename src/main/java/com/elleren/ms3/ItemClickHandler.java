/*
 * The tapped row's position, not its id, goes unchanged to the activity's
 * sdCardHelper.startFileLoad, so the row order decides which file is fetched.
 */
package com.elleren.ms3;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a directory row fetches that file.
 */
final class ItemClickHandler implements AdapterView.OnItemClickListener {

    final SDCardTestActivity activity;

    ItemClickHandler(SDCardTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.sdCardHelper.startFileLoad(position);
    }
}
