package com.elleren.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dtadroid.pro.R;
import com.elleren.fragment.DialogLauncher;

/**
 * Base of the app's ActionBarSherlock screens. It can replace the action bar title with the custom
 * status bar (connection icon, status text, logging icon).
 */
public class ElleRenFragmentActivityBase extends SherlockFragmentActivity {

	protected ActionBar actionBar;
	public ImageView connectionIcon;
	public ImageView loggingIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dialogs asked for from anywhere are shown on the screen in front.
		DialogLauncher.attach(getSupportFragmentManager());
	}

	/** Shows the custom status view in place of the title, or the title again. */
	public void enableCustomActionBar(boolean enable) {
		if (enable && actionBar.getCustomView() == null) {
			actionBar.setCustomView(R.layout.actionbar_custom_view);
		}
		actionBar.setDisplayShowCustomEnabled(enable);
		actionBar.setDisplayShowTitleEnabled(!enable);
	}

	private TextView statusTextView() {
		return actionBar.getCustomView() == null ? null
				: (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_status_text);
	}

	public void setStatusText(String text) {
		TextView view = statusTextView();
		if (view != null) {
			view.setText(text);
		}
	}

	public void setConnectedStatus() {
		TextView view = statusTextView();
		if (view != null) {
			view.setTextColor(getResources().getColor(R.color.status_connected));
		}
	}

	public void setDisconnectedStatus() {
		TextView view = statusTextView();
		if (view != null) {
			view.setTextColor(getResources().getColor(R.color.status_disconnected));
		}
	}
}
