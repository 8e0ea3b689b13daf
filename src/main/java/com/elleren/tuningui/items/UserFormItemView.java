package com.elleren.tuningui.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;
import com.elleren.controls.CommandButton;
import com.elleren.controls.SettingSelector;
import com.elleren.ecu.ControllerCommand;
import com.elleren.ecu.SettingOption;
import com.elleren.tuningui.forms.TuningFormBase;

/**
 * One field of a user-defined dialog: a row added to the form's container and tagged with this
 * item. A command gets a button, a preset selector a spinner of its options, a slider a seek bar
 * over its scalar, an enum constant a spinner, a scalar a clickable value.
 */
public final class UserFormItemView {

    private final View row;

    private final Object item;

    private final boolean slider;

    public UserFormItemView(ViewGroup container, Object item, boolean slider) {
        this.item = item;
        this.slider = slider;
        int layout = item instanceof ControllerCommand ? R.layout.tuning_ui_item_command
                : item instanceof SettingSelector ? R.layout.tuning_ui_item_preset
                : slider ? R.layout.tuning_ui_item_slider
                : item instanceof EnumParameter ? R.layout.tuning_ui_item_spinner : R.layout.tuning_ui_item_field;
        row = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
        row.setTag(this);
        container.addView(row);
    }

    public void bind(TuningFormBase form, Context context) {
        if (item instanceof ControllerCommand) {
            Button button = (Button) row.findViewById(R.id.commandButton);
            button.setText(((ControllerCommand) item).getName());
            button.setTag(new CommandButton((ControllerCommand) item));
            form.bindCommandButton(row);
            return;
        }
        if (item instanceof SettingSelector) {
            SettingSelector selector = (SettingSelector) item;
            ((TextView) row.findViewById(R.id.tuning_ui_label)).setText(selector.getLabel());
            Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
            spinner.setAdapter(new ArrayAdapter<SettingOption>(context, R.layout.tuning_spinner_item,
                    selector.getOptions()));
            spinner.setTag(selector);
            form.bindPresetSpinner(row);
            return;
        }
        PagedChannel channel = (PagedChannel) item;
        ((TextView) row.findViewById(R.id.tuning_ui_label)).setText(channel.getLabel());
        if (slider) {
            Scalar scalar = (Scalar) channel;
            SeekBar bar = (SeekBar) row.findViewById(R.id.value);
            bar.setProgress(Math.round((scalar.getValue() - scalar.getLowerLimit()) * bar.getMax()
                    / (scalar.getUpperLimit() - scalar.getLowerLimit())));
            bar.setTag(scalar);
            ((TextView) row.findViewById(R.id.seekBarValue)).setText(scalar.formatValue());
            form.bindSeekBar(row);
        } else if (channel instanceof EnumParameter) {
            row.findViewById(R.id.tuning_ui_spinner).setTag(channel);
            form.bindSpinner(row, context);
        } else {
            TextView value = (TextView) row.findViewById(R.id.tuning_ui_field);
            value.setText(((Scalar) channel).formatValue());
            value.setTag(channel);
            form.bindClick(row);
        }
    }
}
