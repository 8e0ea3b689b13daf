/*
 * Hosts a log graph view and can auto-scroll it from a single-thread scheduler. onCreate builds
 * the view and loads the log named in the arguments, and onActivityCreated hands the view to a
 * GraphHost activity. toggleScrolling starts or cancels a task that advances the scroll position
 * every 10 ms. While scrolling runs, scrollLeft and scrollRight set a one-off 500-step jump that
 * the task applies on its next tick; when scrolling is stopped they move the view directly.
 */
package com.elleren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.elleren.widget.GraphHost;
import com.elleren.widget.GraphSurfaceView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GraphFragment extends SherlockFragment {
    GraphSurfaceView graphView;

    private ScheduledFuture<?> refreshFuture;
    private ScheduledExecutorService scheduler;

    /**
     * Steps applied by the next refresh tick. The task resets it to 1 after each tick, so a value
     * of -500 or 500 is applied only once.
     */
    int scrollStep = 1;


    public GraphFragment() {
        super();
        // The refresh task runs on this scheduler's single thread.
        scheduler = Executors.newScheduledThreadPool(1);
    }

    public static GraphFragment newInstance(String logFileName) {

        GraphFragment fragment = new GraphFragment();
        Bundle args = new Bundle();
        args.putString("logFileName", logFileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        graphView = new GraphSurfaceView(getActivity());

        String logFileName = getArguments().getString("logFileName");

        if (logFileName != null) {
            graphView.loadLog(logFileName);
        }

    }

    /**
     * Ends the scheduler's thread, and with it a running refresh task.
     */
    @Override
    public final void onDestroy() {
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An activity that is not a GraphHost is skipped silently by catching the cast failure.
        try {
            ((GraphHost) getActivity()).setGraphView(graphView);
        } catch (ClassCastException e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return graphView;
    }

    public final void scrollLeft() {
        // While the task runs, the jump is left in scrollStep for the next tick instead of being
        // applied to the view from here.
        if (isRunning()) {
            scrollStep = -500;
        } else {
            graphView.setScrollPosition(-500);
        }
    }

    public final void scrollRight() {
        if (isRunning()) {
            scrollStep = 500;
        } else {
            graphView.setScrollPosition(500);
        }
    }

    public final boolean isRunning() {
        // A future that was never started is null, and a cancelled one counts as stopped.
        return refreshFuture != null && !refreshFuture.isCancelled();
    }

    public final void toggleScrolling() {
        if (refreshFuture == null
                || refreshFuture.isCancelled()) {
            // Starts at once and then fires every 10 ms, about 100 ticks a second, each advancing
            // by scrollStep.
            refreshFuture = scheduler.scheduleAtFixedRate(new GraphRefreshTask(this), 0L, 10L, TimeUnit.MILLISECONDS);
        } else {
            // cancel(true) interrupts a tick that is in progress. The next toggle schedules a
            // fresh task on the same scheduler.
            refreshFuture.cancel(true);
        }


    }
}
