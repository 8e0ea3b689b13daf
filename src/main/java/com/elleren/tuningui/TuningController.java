/*
 * Collects the actions of the tuning forms. sendValue writes a paged constant to the ECU and
 * refreshes the project, while each edited page is recorded in dirtyPages. schedulePageBurn and
 * burnDirtyPages then post a command for each recorded page and remove it from the set. Definition
 * commands are parsed by CommandFormat and queued as a one-command RawSequence. The editor and
 * calibration dialogs hand the user's input back to the calling form.
 */
package com.elleren.tuningui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.channel.Channel;
import com.elleren.channel.PagedChannel;
import com.elleren.command.CommandSequence;
import com.elleren.command.base.Command;
import com.elleren.command3.CommandBytes;
import com.elleren.command3.CommandFormat;
import com.elleren.ecu.ControllerCommand;
import com.elleren.ecu.EcuConfig;
import com.elleren.tuningui.forms.TpsForm;
import com.elleren.tuningui.forms.TuningFormBase;

import java.util.TreeSet;

/**
 * The forms' host: sends edited values to the ECU, burns their pages, runs commands and opens the
 * value editors.
 */
public final class TuningController {

    private final Activity activity;

    private final EcuConfig ecu;

    /** Pages with values sent but not yet burned; they are burned when the form closes. */
    private final TreeSet<Integer> dirtyPages = new TreeSet<Integer>();

    public TuningController(Activity activity, EcuConfig ecu) {
        this.activity = activity;
        this.ecu = ecu;
    }

    /** Writes the constant's value to the ECU's RAM; the changed tune is saved locally too. */
    public void sendValue(Channel channel) {
        // Channels other than PagedChannel are skipped, so nothing is sent or refreshed for them.
        if (channel instanceof PagedChannel) {
            CommandBytes.postConstantWrite(ecu, (PagedChannel) channel);
            ecu.refreshProject();
        }
    }

    /**
     * Being a set, it keeps each page once, so a page marked many times gets one command.
     */
    public void markPageDirty(int page) {
        dirtyPages.add(page);
    }

    public void schedulePageBurn(int page) {
        // The page is removed before its command is posted, so burnDirtyPages never sees it again.
        // A page that was not in the set still gets its command posted.
        dirtyPages.remove(page);
        CommandBytes.postCommand(ecu, page);
    }

    void burnDirtyPages() {
        // Each pass hands the smallest page to schedulePageBurn, which removes it. The loop
        // therefore ends, and pages go out in ascending order: {3, 1} posts 1, then 3.
        while (!dirtyPages.isEmpty()) {
            schedulePageBurn(dirtyPages.first());
        }
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void executeCommand(ControllerCommand command) {
        // The definition's command string is parsed, then formatted with null and zero arguments
        // to get the bytes to send.
        CommandFormat format = new CommandFormat();
        format.parse(command.getCommand());
        ElleRenApplication.queueSequence(new RawSequence(ecu, format.format(null, 0, null, 0, ecu)));
    }

    public void showValueEditor(final TuningFormBase form, String title, String value) {
        final EditText input = new EditText(activity);
        input.setText(value);
        new AlertDialog.Builder(activity).setTitle(title).setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw text is passed on unchanged, and no check is made here. Cancel
                        // has no listener, so the form is left untouched.
                        form.applyValue(input.getText().toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The user sets the throttle closed, then full, capturing the channel's value at each; OK
     * applies both.
     */
    public void showCalibrationDialog(final TpsForm form, String channelName) {
        final Channel channel = ecu.findChannel(channelName);
        View view = LayoutInflater.from(activity).inflate(R.layout.tuning_calibration_dialog, null);
        final TextView closed = (TextView) view.findViewById(R.id.tuning_calibration_closed);
        final TextView full = (TextView) view.findViewById(R.id.tuning_calibration_full);
        // The fields start with the stored minimum and maximum. Pressing OK without using either
        // set button passes those values back.
        closed.setText(String.valueOf(ecu.getTpsMinVariable().getRoundedValue()));
        full.setText(String.valueOf(ecu.getTpsMaxVariable().getRoundedValue()));
        view.findViewById(R.id.tuning_calibration_set_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press captures the channel's live value at that moment, rounded to a whole
                // number.
                closed.setText(String.valueOf(Math.round(channel.getValue())));
            }
        });
        view.findViewById(R.id.tuning_calibration_set_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                full.setText(String.valueOf(Math.round(channel.getValue())));
            }
        });
        new AlertDialog.Builder(activity).setTitle(R.string.tps_calibration).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both numbers are read back from the shown text, so the form gets
                        // whatever each field holds when OK is pressed.
                        form.applyTpsCalibration(Integer.parseInt(closed.getText().toString()),
                                Integer.parseInt(full.getText().toString()));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Sends a definition command's bytes once; the reply is not used. */
    private static final class RawSequence extends CommandSequence {
        RawSequence(EcuConfig ecu, final byte[] bytes) {
            // A null listener is passed, so nothing here waits for the command or reports its
            // result.
            super(null, ecu);
            addCommand(new Command(ecu) {
                @Override
                public byte[] getRequest() {
                    return bytes;
                }

                @Override
                public void handleResponse(byte[] data) {
                }
            });
        }
    }
}
