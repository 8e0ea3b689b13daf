/*
 * Status screen listing connection and project details, refreshed whenever the ECU connection
 * reports a status change or a completed poll. onCreate starts the shared connection and registers
 * as its listener, onCreateView builds the list with a StatusRowAdapter, and onDestroy
 * unregisters.
 */
package com.elleren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elleren.ElleRenApplication;
import com.elleren.status.EcuConnection;
import com.elleren.status.StatusListener;

public class StatusPageFragment extends SherlockFragment implements StatusListener {
    ListView listView;
    EcuConnection connection;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        connection = ElleRenApplication.getConnection();
        connection.start();

        connection.addStatusListener(this);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        ElleRenApplication.getConnection().removeStatusListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = new ListView(getActivity());
        listView.setAdapter(new StatusRowAdapter(this));
        return listView;
    }

    @Override
    public final void onStatusChanged(EcuConnection state) {
        refreshPage();
    }

    @Override
    public final void onPollComplete() {
        refreshPage();
    }

    private void refreshPage() {
        // A listener call can arrive while the fragment is detached, so isAdded guards the
        // getActivity call. The redraw is posted to the UI thread.
        if (isAdded()) {
            getActivity().runOnUiThread(new AdapterRefreshRunnable(this));
        }
    }

}
