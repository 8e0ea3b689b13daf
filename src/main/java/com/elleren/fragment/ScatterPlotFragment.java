/*
 * Lets the user pick three log channels as the X, Y and Z of a scatter plot and shows the Z range
 * on a gradient. onCreateView loads the log into the plot view, fills all three spinners from its
 * channel names and preselects the saved or default choices. It then attaches the axis listeners
 * and draws the first plot. Each listener saves its choice and calls refreshPlot, which passes the
 * three selections to the plot view and updates the gradient.
 */
package com.elleren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;
import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.ChannelDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.widget.ScatterGraphSurfaceView;
import com.elleren.widget.ZAxisGradientView;

import java.util.ArrayList;
import java.util.List;

public final class ScatterPlotFragment extends SherlockFragment {
    private ScatterGraphSurfaceView graphView;
    private ZAxisGradientView gradientView;

    Spinner xAxisSpinner;
    Spinner yAxisSpinner;
    Spinner zAxisSpinner;

    public static ScatterPlotFragment newInstance(String logFileName) {

        ScatterPlotFragment fragment = new ScatterPlotFragment();
        Bundle args = new Bundle();
        args.putString("logFileName", logFileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.scatter_plot, null);

        xAxisSpinner = (Spinner) ret.findViewById(R.id.xAxisSpinner);
        yAxisSpinner = (Spinner) ret.findViewById(R.id.yAxisSpinner);
        zAxisSpinner = (Spinner) ret.findViewById(R.id.zAxisSpinner);

        EcuConfig ecuConfig = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();

        List<String> outputChannels = new ArrayList<String>();

        // With no ECU config loaded (none yet, or its parse failed) the list stays empty.
        if (ecuConfig != null) {
            for (ChannelDef channel : ecuConfig.getOutputChannels()) {
                outputChannels.add(channel.getFormula());
            }
        }

        gradientView = (ZAxisGradientView) ret.findViewById(R.id.zAxisGradient);

        graphView = (ScatterGraphSurfaceView) ret.findViewById(R.id.scatterGraph);

        String logFileName = getArguments().getString("logFileName");

        if (logFileName != null) {
            graphView.loadLog(logFileName);

            // One adapter backs all three spinners, so they list the same channel names in the
            // same order.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item,
                    graphView.getLogger().getLongNames());

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            xAxisSpinner.setAdapter(spinnerArrayAdapter);
            yAxisSpinner.setAdapter(spinnerArrayAdapter);
            zAxisSpinner.setAdapter(spinnerArrayAdapter);

            String xAxisChannel = AppSettings.getString(R.string.prefkey_scatter_plot_x_axis);
            String yAxisChannel = AppSettings.getString(R.string.prefkey_scatter_plot_y_axis);
            String zAxisChannel = AppSettings.getString(R.string.prefkey_scatter_plot_z_axis);

            // A saved X channel that is missing from this log falls back to RPM if present,
            // otherwise to the first channel.
            if (graphView.getLogger().indexOfChannel(xAxisChannel) == -1) {
                if (graphView.getLogger().indexOfChannel("RPM") >= 0) {
                    xAxisChannel = "RPM";
                }
                else
                {
                    xAxisChannel = graphView.getLogger().getLongName(0);
                }
            }

            // A missing Y channel falls back to MAP, otherwise to the second channel.
            if (graphView.getLogger().indexOfChannel(yAxisChannel) == -1) {
                if (graphView.getLogger().indexOfChannel("MAP") >= 0) {
                    yAxisChannel = "MAP";
                }
                else
                {
                    yAxisChannel = graphView.getLogger().getLongName(1);
                }
            }

            // A missing Z channel falls back to MAT, otherwise to the third channel.
            if (graphView.getLogger().indexOfChannel(zAxisChannel) == -1) {
                if (graphView.getLogger().indexOfChannel("MAT") >= 0) {
                    zAxisChannel = "MAT";
                }
                else
                {
                    zAxisChannel = graphView.getLogger().getLongName(2);
                }
            }

            // Selection is matched by name. If a name appears more than once the last match wins,
            // and a name that is never found leaves the spinner on its first item.
            for (int i = 0; i < xAxisSpinner.getAdapter().getCount(); i++) {
                if (spinnerArrayAdapter.getItem(i).toString().equals(xAxisChannel)) {
                    xAxisSpinner.setSelection(i);
                }

                if (spinnerArrayAdapter.getItem(i).toString().equals(yAxisChannel)) {
                    yAxisSpinner.setSelection(i);
                }

                if (spinnerArrayAdapter.getItem(i).toString().equals(zAxisChannel)) {
                    zAxisSpinner.setSelection(i);
                }
            }

            // Each listener saves its axis choice to settings and replots.
            xAxisSpinner.setOnItemSelectedListener(new XAxisListener(this));
            yAxisSpinner.setOnItemSelectedListener(new YAxisListener(this));
            zAxisSpinner.setOnItemSelectedListener(new ZAxisListener(this));

            // Draws once now. With no log name the spinners stay empty and no plot is drawn.
            refreshPlot();
        }
        return ret;
    }

    public final void refreshPlot() {
        // Reads the current text of each spinner, so it is called only after the spinners have
        // been filled.
        graphView.setAxes(xAxisSpinner.getSelectedItem().toString(), yAxisSpinner.getSelectedItem().toString(), zAxisSpinner.getSelectedItem().toString());

        float[] axisRanges = graphView.getPlotValues();
        String zAxisTitle = graphView.getZAxisTitle();
        // The first two values from getPlotValues() become the gradient's range, labelled with the
        // Z axis title.
        gradientView.setRange(axisRanges[0], axisRanges[1], zAxisTitle);
        // invalidate makes the gradient redraw with the new range.
        gradientView.invalidate();
    }
}
