/*
 * Scheduler tick for GraphFragment that advances the graph by the pending scroll step and then
 * resets the step to 1.
 */
package com.elleren.fragment;

final class GraphRefreshTask implements Runnable {
    final GraphFragment fragment;

    GraphRefreshTask(GraphFragment graphFragment) {
        fragment = graphFragment;
    }

    @Override
    public final void run() {
        fragment.graphView.setScrollPosition(fragment.scrollStep);
        fragment.scrollStep = 1;
    }
}
