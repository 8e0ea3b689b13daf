/*
 * Edits the current project's list of CAN devices. A spinner lists device names, and the form
 * shows one device's name, definition file, CAN id, realtime flag and the project's
 * main-controller id. Static helpers that take the activity fill the form from the selected
 * device, check that it is complete, read the chosen CAN id, and save a device list to the
 * project. Listener objects for the device spinner and the new, save, delete and browse buttons
 * are attached in onCreate. The definition path cannot be typed; it arrives through
 * onActivityResult.
 */
package com.elleren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.CanDevice;

import java.util.List;

public class CANDevicesActivity extends ElleRenFragmentActivityBase {
    EditText deviceNameEdit;
    Spinner deviceSpinner;
    private ArrayAdapter<String> deviceAdapter;
    private Button newButton;
    private Button deleteButton;
    EditText definitionFileEdit;
    private Button browseButton;
    Spinner canIdSpinner;
    Spinner mainControllerSpinner;
    private ArrayAdapter<CharSequence> canIdAdapter;
    private ArrayAdapter<CharSequence> mainControllerAdapter;
    CheckBox realtimeCheckBox;
    private Button saveButton;

    // Fills the form with the device currently chosen in the device spinner.
    static void showSelectedDevice(CANDevicesActivity activity) {
        // The spinner position indexes the project's device list, so the spinner must list devices
        // in the same order. With nothing selected the position is -1, and get throws.
        CanDevice canDevice = ElleRenApplication.getCurrentProject().getCanDevices()
                .get(activity.deviceSpinner.getSelectedItemPosition());
        activity.deviceNameEdit.setText(canDevice.getName());
        activity.definitionFileEdit.setText(canDevice.getDefinitionFile());
        Spinner canIdSpinner = activity.canIdSpinner;
        int canId = canDevice.getCanId();
        String[] canIdValues = activity.getResources().getStringArray(R.array.slaveDeviceCanIdValues);
        // Searches the value array for the device's CAN id; the matching index is also the label
        // position. For example, values {"1","2","5"} with id 5 give index 2. If nothing matches,
        // index ends as -1.
        int index = 0;
        while (true) {
            if (index >= canIdValues.length) {
                index = -1;
                break;
            }
            if (Integer.parseInt(canIdValues[index]) == canId) {
                break;
            }
            index++;
        }
        canIdSpinner.setSelection(index);
        // The main-controller id is the spinner position itself, with no value array; saveDevices
        // stores it the same way.
        activity.mainControllerSpinner.setSelection(ElleRenApplication.getCurrentProject().getMainControllerCanID());
        activity.realtimeCheckBox.setChecked(canDevice.isRealtimeEnabled());
    }

    static void saveDevices(CANDevicesActivity activity, List<CanDevice> devices) {
        // Replaces the whole device list, then stores the main-controller position and rebuilds
        // the device spinner from the saved list.
        ElleRenApplication.getCurrentProject().setCanDevices(devices);
        ElleRenApplication.getCurrentProject().setMainControllerCanID(activity.mainControllerSpinner.getSelectedItemPosition());
        activity.refreshDeviceList();
    }

    static boolean validateInput(CANDevicesActivity activity) {
        boolean valid = true;
        // Both fields are always checked, so each empty field shows its own error. The result is
        // false if either field is empty.
        if (activity.deviceNameEdit.getText().toString().equals("")) {
            activity.deviceNameEdit.setError("You must enter a CAN device name");
            valid = false;
        }
        if (activity.definitionFileEdit.getText().toString().equals("")) {
            activity.definitionFileEdit.setError("You must select a definition file");
            valid = false;
        }
        return valid;
    }

    static int getSelectedCanId(CANDevicesActivity activity) {
        // Reverses the lookup in showSelectedDevice: the label position picks the matching value
        // string, which is then parsed as an int.
        return Integer.parseInt(activity.getResources().getStringArray(R.array.slaveDeviceCanIdValues)[activity.canIdSpinner.getSelectedItemPosition()]);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.can_devices);
        this.deviceNameEdit = (EditText) this.findViewById(R.id.can_device_name);
        this.newButton = (Button) this.findViewById(R.id.new_button);
        this.deleteButton = (Button) this.findViewById(R.id.delete_button);
        this.definitionFileEdit = (EditText) this.findViewById(R.id.definition_file);
        // With no key listener the field cannot be typed into, so only the browse result sets the
        // path.
        this.definitionFileEdit.setKeyListener(null);
        this.browseButton = (Button) this.findViewById(R.id.browse_button);
        this.realtimeCheckBox = (CheckBox) this.findViewById(R.id.enable_realtime_data);
        this.saveButton = (Button) this.findViewById(R.id.save_button);
        this.deviceSpinner = (Spinner) this.findViewById(R.id.current_can_device);
        // The adapter must exist before refreshDeviceList, which clears and refills it.
        this.deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        this.deviceSpinner.setAdapter(this.deviceAdapter);
        this.refreshDeviceList();
        this.canIdAdapter = ArrayAdapter.createFromResource(this, R.array.slaveDeviceCanIdLabels, android.R.layout.simple_spinner_item);
        this.canIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.canIdSpinner = (Spinner) this.findViewById(R.id.can_device_can_id);
        this.canIdSpinner.setAdapter(this.canIdAdapter);
        this.mainControllerAdapter = ArrayAdapter.createFromResource(this, R.array.mainControllerCanIdLabels, android.R.layout.simple_spinner_item);
        this.mainControllerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mainControllerSpinner = (Spinner) this.findViewById(R.id.main_controller_can_id);
        this.mainControllerSpinner.setAdapter(this.mainControllerAdapter);
        this.deviceSpinner.setOnItemSelectedListener(new CanDevicesSpinnerListener(this));
        this.saveButton.setOnClickListener(new CanDeviceSaveListener(this));
        this.newButton.setOnClickListener(new CanDeviceAddListener(this));
        this.deleteButton.setOnClickListener(new CanDeviceRemoveListener(this));
        this.browseButton.setOnClickListener(new DefinitionPickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 carries the chosen path in extra "file_path".
        if (resultCode == RESULT_OK) {
            // Results that were cancelled or failed are ignored, as is any request code other than
            // 0.
            switch (requestCode) {
                case 0: {
                    // Without the extra, nothing changes. Otherwise the path is shown in a long
                    // toast and placed in the read-only field.
                    if (!intent.hasExtra("file_path")) break;
                    String filePath = intent.getStringExtra("file_path");
                    Toast.makeText(this, intent.getStringExtra("file_path"), Toast.LENGTH_LONG).show();
                    this.definitionFileEdit.setText(filePath);
                }
            }
        }
    }

    final void refreshDeviceList() {
        // Re-adds the names in project order, so spinner positions stay equal to the list indexes
        // used by showSelectedDevice.
        this.deviceAdapter.clear();
        for (CanDevice canDevice : ElleRenApplication.getCurrentProject().getCanDevices()) {
            this.deviceAdapter.add(canDevice.getName());
        }
    }
}
