/*
 * The adapter is bound once in onCreate to the logNames list. onResume refills that list in place
 * and notifies the adapter, so logs created while the screen was away appear on return.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the project's .mdl logs, newest first. A tap opens the log viewer.
 */
public class LogFileListActivity extends ElleRenFragmentActivityBase implements AdapterView.OnItemClickListener {
	/**
	 * The adapter holds this same list object, so it is cleared and refilled, never replaced.
	 */
	private final List<String> logNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_file_list);
		ListView list = (ListView) findViewById(R.id.log_file_list);
		// Shown in place of the list when no log is found.
		list.setEmptyView(findViewById(R.id.log_file_list_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logNames));
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logNames.clear();
		// list() returns null when the directory is missing or unreadable; the list then stays
		// empty.
		String[] names = ElleRenApplication.getInstance().getLogDirectory().list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(".mdl")) {
					logNames.add(name);
				}
			}
		}
		// Names are date stamps, so reverse name order puts the newest first.
		Collections.sort(logNames, Collections.reverseOrder());
		ListView list = (ListView) findViewById(R.id.log_file_list);
		((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the sorted logNames, which is the order the adapter shows.
		startActivity(new Intent(this, LogViewerActivity.class)
				.putExtra(LogViewerActivity.EXTRA_LOG_FILE_NAME, logNames.get(position)));
	}
}
