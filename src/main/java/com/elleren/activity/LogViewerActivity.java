/*
 * Swaps plot fragments tagged "graph" or "scatter" into the upper pane and adds or removes the
 * "map" fragment below it. As GraphHost, it receives the graph view and the map's cursor listener
 * from those fragments. It forwards cursor moves from the graph's render thread to that listener,
 * so cursorListener is shared between the UI and render threads.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dtadroid.pro.R;
import com.elleren.GraphSettings;
import com.elleren.ProgressTask;
import com.elleren.datalog.DataLogger;
import com.elleren.fragment.GraphFragment;
import com.elleren.fragment.LogMapFragment;
import com.elleren.fragment.ScatterPlotFragment;
import com.elleren.widget.CursorListener;
import com.elleren.widget.GraphHost;
import com.elleren.widget.GraphSurfaceView;

/**
 * Shows one log (extra "logFileName"): the graph or the scatter plot in the upper pane, and on
 * request the GPS map below it, whose marker follows the graph cursor.
 */
public class LogViewerActivity extends ElleRenFragmentActivityBase implements GraphHost {
	public static final String EXTRA_LOG_FILE_NAME = "logFileName";

	private String logFileName;
	private CursorListener cursorListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_viewer);
		logFileName = getIntent().getStringExtra(EXTRA_LOG_FILE_NAME);
		setTitle(logFileName);
		// On first creation the graph is added. On re-creation the fragment manager restores the
		// fragments itself, but the map pane's visibility is not restored with them, so it is
		// shown again when a map fragment came back.
		if (savedInstanceState == null) {
			showPlot(GraphFragment.newInstance(logFileName), "graph");
		} else if (getSupportFragmentManager().findFragmentByTag("map") != null) {
			findViewById(R.id.log_viewer_map).setVisibility(View.VISIBLE);
		}
	}

	private void showPlot(Fragment fragment, String tag) {
		// replace removes whatever plot is in the pane, so choosing Graph while a graph is shown
		// builds a new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.log_viewer_plot, fragment, tag).commit();
	}

	private void toggleMap() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment map = fm.findFragmentByTag("map");
		View pane = findViewById(R.id.log_viewer_map);
		if (map == null) {
			pane.setVisibility(View.VISIBLE);
			fm.beginTransaction().add(R.id.log_viewer_map, LogMapFragment.newInstance(logFileName), "map").commit();
		} else {
			// Cleared before the map is removed, so cursor moves stop reaching its listener.
			cursorListener = null;
			fm.beginTransaction().remove(map).commit();
			pane.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.log_viewer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Null while the scatter plot is shown; the scroll items then fail their conditions and
		// fall through to super.
		GraphFragment graph = (GraphFragment) getSupportFragmentManager().findFragmentByTag("graph");
		if (itemId == R.id.log_graph) {
			showPlot(GraphFragment.newInstance(logFileName), "graph");
		} else if (itemId == R.id.log_scatter) {
			showPlot(ScatterPlotFragment.newInstance(logFileName), "scatter");
		} else if (itemId == R.id.log_map) {
			toggleMap();
		} else if (itemId == R.id.log_scroll_left && graph != null) {
			graph.scrollLeft();
		} else if (itemId == R.id.log_scroll_right && graph != null) {
			graph.scrollRight();
		} else if (itemId == R.id.log_auto_scroll && graph != null) {
			graph.toggleScrolling();
		} else if (itemId == R.id.log_graph_series) {
			startActivity(new Intent(this, GraphSettings.class));
		} else if (itemId == R.id.log_export) {
			// A new task is built for each export, since an AsyncTask can be executed only once.
			new ProgressTask(this).execute(logFileName);
		} else if (itemId == R.id.log_mail) {
			DataLogger.shareLog(logFileName, this);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void setGraphView(GraphSurfaceView graphView) {
		graphView.attachHost(this);
	}

	@Override
	public final void setCursorListener(CursorListener listener) {
		// Stored before attachHost, so onCursorMoved can forward to it from then on.
		cursorListener = listener;
		listener.attachHost(this);
	}

	/**
	 * Called from the graph's render thread with the record under the cursor.
	 */
	@Override
	public final void onCursorMoved(int record) {
		// Read once into a local, so toggleMap clearing the field on the UI thread cannot fall
		// between the null check and the call.
		CursorListener listener = cursorListener;
		if (listener != null) {
			listener.setCursorPosition(record);
		}
	}
}
