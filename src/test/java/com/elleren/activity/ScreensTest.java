/*
 * Drives the app's screens under Robolectric and checks what each shows and what it writes back to
 * the project or the settings. Most screens are reached through the dashboard's options menu or a
 * preference's intent. open() first asserts the intent's target class, so the navigation is
 * checked along with the screen. The @Before step registers the comms binder and waits for the
 * demo project to be valid. The project field and AppSettings are the state the screens and the
 * asserts share.
 */
package com.elleren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.dtadroid.pro.R;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.comms.link.CommsSettings;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.ecu.CanDevice;
import com.elleren.file_io.FileManager;
import com.elleren.fragment.UnlicensedDialogFragment;
import com.elleren.licenseverification.LicenseCheckActivity;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MountedStorageApp.class)
public class ScreensTest {
    /**
     * The current project at setup; the CAN devices screen edits this same object, so asserts on
     * it see that screen's changes.
     */
    private Project project;

    @Before
    public void startWithDemoProject() throws InterruptedException {
        // The dashboard binds the comms service; Robolectric hands over its binder only when told.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CommService.class),
                Robolectric.setupService(CommService.class).onBind(null));
        project = ElleRenApplication.getCurrentProject();
        // Polls at most 300 times 50 ms; the assert fails if the project is still not VALID after
        // that.
        for (int i = 0; i < 300 && project.getState() != Project.State.VALID; i++) {
            Thread.sleep(50);
        }
        assertEquals(Project.State.VALID, project.getState());
    }

    /** Picks the item in the dashboard's options menu and returns the screen it starts. */
    private static Intent fromDashboard(int itemId) {
        // The activity is only created. The Robolectric menu item is wrapped into the type that
        // onOptionsItemSelected takes.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).create().get();
        dashboard.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(itemId)));
        // Returns null if the item started nothing; open() would then fail on getComponent().
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong target class fails here, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void statusPageShowsARowPerStatus() {
        StatusPageActivity page = open(StatusPageActivity.class, fromDashboard(R.id.status));
        View view = page.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        // The fragment's root may be the ListView itself or a group that holds it as its first
        // child.
        ListView rows = (ListView) (view instanceof ListView ? view : ((ViewGroup) view).getChildAt(0));
        // Ten status rows are expected: row 0 is the current project, row 3 is a path ending in
        // DTA/firmware.ini, and row 8 is the reconnect count.
        assertEquals(10, rows.getAdapter().getCount());
        View projectRow = rows.getAdapter().getView(0, null, rows);
        assertEquals(page.getString(R.string.current_project), text(projectRow, R.id.heading));
        assertEquals("DTA", text(projectRow, R.id.detail));
        assertTrue(text(rows.getAdapter().getView(3, null, rows), R.id.detail).endsWith("DTA/firmware.ini"));
        View reconnectRow = rows.getAdapter().getView(8, null, rows);
        assertEquals(page.getString(R.string.reconnects), text(reconnectRow, R.id.heading));
        // Compares with the connection's live count rather than a fixed number.
        assertEquals(Integer.toString(ElleRenApplication.getConnection().getReconnectCount()), text(reconnectRow, R.id.detail));
    }

    @Test
    public void appSettingsChoicesAreWhatTheLinkReads() {
        AppSettingsActivity settings = open(AppSettingsActivity.class, fromDashboard(R.id.app_settings));
        String baudKey = settings.getString(R.string.prefkey_usb_baud_rate);
        // The baud rate starts disabled because USB is not the chosen link.
        assertFalse(settings.findPreference(baudKey).isEnabled());
        ((ListPreference) settings.findPreference(settings.getString(R.string.prefkey_connection_type))).setValue("USB");
        // Setting the list value stores it, and CommsSettings is expected to read USB back from
        // there.
        assertTrue(CommsSettings.INSTANCE.isUsbSelected());
        // The baud rate can be edited once USB is the chosen link.
        AppSettingsActivity again = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // A newly built settings screen is expected to show the baud rate as enabled once USB is
        // the stored choice.
        assertTrue(again.findPreference(baudKey).isEnabled());

        // The ECU address takes only what can still become an IPv4 address.
        EditText address = ((EditTextPreference) settings.findPreference(settings.getString(R.string.prefkey_ECU_address))).getEditText();
        address.setText("192.168.1.300");
        assertEquals("", address.getText().toString());
        address.setText("192.168.1.30");
        assertEquals("192.168.1.30", address.getText().toString());
    }

    @Test
    public void ecuSettingsOpenTheCommsDelaysAndTheCanDevices() {
        ECUSettingsActivity ecu = open(ECUSettingsActivity.class, fromDashboard(R.id.ecu_settings));
        PreferenceScreen screen = ecu.getPreferenceScreen();

        // On the ECU settings screen, preference 0 carries the intent for the comms delays and
        // preference 1 the one for the CAN devices.
        CommsAdvancedSettingsActivity comms = open(CommsAdvancedSettingsActivity.class, screen.getPreference(0).getIntent());
        EditTextPreference writeDelay = (EditTextPreference) comms.findPreference(comms.getString(R.string.prefkey_inter_write_delay_value));
        // While auto is on the summary begins "Automatically set to "; with auto off and 25 typed
        // it reads "25 ms".
        assertTrue(writeDelay.getSummary().toString().startsWith("Automatically set to "));
        ((CheckBoxPreference) comms.findPreference(comms.getString(R.string.prefkey_inter_write_delay_is_auto_selected))).setChecked(false);
        writeDelay.setText("25");
        assertEquals("25 ms", writeDelay.getSummary().toString());

        CANDevicesActivity can = open(CANDevicesActivity.class, screen.getPreference(1).getIntent());
        can.findViewById(R.id.new_button).performClick();
        // Pressing New adds a device to the project at once, before Save.
        assertEquals(1, project.getCanDevices().size());
        ((EditText) can.findViewById(R.id.can_device_name)).setText("Gauge pod");
        ((EditText) can.findViewById(R.id.definition_file)).setText("missing.ini");
        ((Spinner) can.findViewById(R.id.can_device_can_id)).setSelection(2);
        can.findViewById(R.id.save_button).performClick();
        CanDevice saved = project.getCanDevices().get(0);
        assertEquals("Gauge pod", saved.getName());
        // The name "Gauge pod" loses its space and gains ".ini", and the saved file is
        // "Gaugepod.ini", not the typed "missing.ini". Spinner position 2 is saved as CAN id 3.
        assertEquals("Gaugepod.ini", saved.getDefinitionFile());
        assertEquals(3, saved.getCanId());
        can.findViewById(R.id.delete_button).performClick();
        // Delete takes the device out of the project again.
        assertEquals(0, project.getCanDevices().size());
    }

    @Test
    public void filePickerShowsFoldersAndDefinitionsAndReturnsThePick() throws Exception {
        // A folder, a .ini and a .txt file let the picker's filter be seen keeping folders and
        // .ini files and dropping the rest.
        File ini = FileManager.getOrCreateDir("ini");
        new File(ini, "sub").mkdir();
        new File(ini, "pod.ini").createNewFile();
        new File(ini, "notes.txt").createNewFile();
        CANDevicesActivity can = Robolectric.buildActivity(CANDevicesActivity.class).setup().get();
        can.findViewById(R.id.browse_button).performClick();
        // The same started intent opens the picker and later matches the result sent back to the
        // CAN screen.
        ShadowActivity.IntentForResult started = shadowOf(can).getNextStartedActivityForResult();

        FilePickerActivity picker = open(FilePickerActivity.class, started.intent);
        ListView list = picker.getListView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // The picker's list items are File objects.
            names.add(((File) list.getItemAtPosition(i)).getName());
        }
        assertTrue(names.contains("sub"));
        assertFalse(names.contains("notes.txt"));
        int pick = names.indexOf("pod.ini");
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);

        // One pick finishes the picker, with the absolute path in the "file_path" extra.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(new File(ini, "pod.ini").getAbsolutePath(), result.getStringExtra("file_path"));
        // Sends the result back through onActivityResult, which is expected to fill the definition
        // file field.
        shadowOf(can).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("file_path"), ((EditText) can.findViewById(R.id.definition_file)).getText().toString());
    }

    @Test
    public void deviceListShowsPairedAndFoundDevicesAndReturnsThePick() {
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("ECU");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

        // A scan, then two found broadcasts: one new device and the one already paired.
        devices.findViewById(R.id.button_scan).performClick();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
        // Delivers the broadcasts queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) devices.findViewById(R.id.devices);
        // Two rows, not three: the paired device found again does not get a second row.
        assertEquals(2, list.getCount());

        // Row 1 is the newly found device; picking it returns its address and also stores it as
        // the Bluetooth MAC setting.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadowOf(devices).getResultIntent().getStringExtra("device_address"));
        assertEquals("66:77:88:99:AA:BB", AppSettings.getString(R.string.prefkey_ecu_bt_mac));
    }

    @Test
    public void aboutRefusesTheLicenceAndOnlyItsDelayClosesIt() {
        AboutActivity about = open(AboutActivity.class, fromDashboard(R.id.about));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.app_version_text));
        // Under test the licence check is expected to fail, so the unlicensed dialog is shown
        // under the tag "Dialog".
        assertFalse(LicenseCheckActivity.licensed);
        assertTrue(about.getSupportFragmentManager().findFragmentByTag("Dialog") instanceof UnlicensedDialogFragment);

        about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A touch does not close the screen.
        assertFalse(about.isFinishing());
        // Moves the looper's clock 20 s and runs the delayed tasks now due; only after this does
        // the screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertTrue(about.isFinishing());
    }
}
