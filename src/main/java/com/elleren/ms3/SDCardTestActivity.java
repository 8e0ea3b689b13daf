/*
 * Shows card status text and the card's directory as a list. onCreate builds the helper, registers
 * itself as its listener and starts card preparation, then attaches the adapter and the click
 * handler. Status text is posted to the UI thread, and the first onCardReady starts one directory
 * listing.
 */
package com.elleren.ms3;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dtadroid.pro.R;

public class SDCardTestActivity extends Activity implements StatusListener {

    SDCardHelper sdCardHelper;
    TextView statusView;
    DirectoryAdapter directoryAdapter;
    private boolean prepared = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.sdcard_access);
        statusView = (TextView) findViewById(R.id.sdcardStatus);

        sdCardHelper = new SDCardHelper();
        sdCardHelper.setListener(this);
        sdCardHelper.prepareCard();
        directoryAdapter = new DirectoryAdapter(this, this);
        ListView directoryList = (ListView) findViewById(R.id.directoryList);
        directoryList.setAdapter(directoryAdapter);
        directoryList.setOnItemClickListener(new ItemClickHandler(this));

    }

    @Override
    public final void setStatus(final String status) {

        // Posting through runOnUiThread lets this be called from any thread while the TextView is
        // only touched on the UI thread.
        runOnUiThread(new StatusUpdater(this, status));

    }

    @Override
    public final void onCardReady() {

        // The prepared flag makes later ready callbacks do nothing.
        if (!prepared) { // list the directory only once
            prepared = true;
            sdCardHelper.listDirectory();
        }
    }

    @Override
    public final void clearStatus() {

        runOnUiThread(new ClearStatusRunnable(this));
    }
}
