/*
 * Drives the tuning screen on the demo project's definition: its menu list, the forms it opens,
 * value edits through the edit dialog, sliders and presets, the required fuel calculator, a
 * custom.ini parameter and the real-time clock form. Tests that talk to an ECU start an
 * EcuSimulator on a free local port from the same ini text the app parsed, connect CommService,
 * and check the simulator's RAM and burned pages. The helpers open, enter and await act as a user
 * tapping a menu entry, typing into the edit dialog, and waiting while the link's threads work.
 */
package com.elleren.tuningui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.Scalar;
import com.elleren.comms.service.CommService;
import com.elleren.dashboard.DashboardActivity;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileManager;
import com.elleren.project.MountedStorageApp;
import com.elleren.project.persisted.Project;

import ecusim.EcuSimulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The tuning screen on the bundled definition (demo project), on the app with its storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class TuningActivityTest {
    /**
     * The current project's default definition, read in setUp; tests that re-initialise the
     * project reload it.
     */
    private EcuConfig main;
    /**
     * Built in setUp; tests that change the definition or go through the launcher replace it.
     */
    private TuningActivity activity;

    @Before
    public void setUp() throws Exception {
        final Project project = ElleRenApplication.getCurrentProject();
        // The definition is read only once the project is VALID, since loading finishes as the
        // looper runs.
        await(() -> project.getState() == Project.State.VALID);
        main = project.getECUDefinitionProvider().getDefinition();
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        activity = Robolectric.buildActivity(TuningActivity.class).setup().get();
    }

    @Test
    public void opensOnTheDefinitionsMenusAndDialogs() {
        ListView list = (ListView) activity.findViewById(R.id.tuning_menu_list);
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each entry is the menu title and the dialog title joined by " / ", which is the text
            // open matches.
            shown.add(list.getAdapter().getItem(i));
        }
        // The VE table entry has no form here; the Tools menu lists the app's own forms.
        assertEquals(Arrays.asList("Fuel / Injector settings", "Sensors / Throttle position",
                "Tools / Required fuel", "Tools / TPS calibration", "Tools / Real-time clock"), shown);

        open("Fuel / Injector settings");
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.tuning_ui_form_regular_user_defined);
        // Seven rows, one per field of the dialog; later tests use row 5 as the injOpen slider and
        // row 6 as the preset spinner.
        assertEquals(7, form.getChildCount());
        assertEquals("Required fuel (ms)",
                ((TextView) form.getChildAt(0).findViewById(R.id.tuning_ui_label)).getText().toString());
    }

    @Test
    public void editedValueReachesTheEcuPageAndIsBurned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final EcuSimulator ecu = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        try {
            CommService.connect();
            await(CommService::isOnline);

            open("Fuel / Injector settings");
            ViewGroup form = (ViewGroup) activity.findViewById(R.id.tuning_ui_form_regular_user_defined);
            // Tapping the row opens the edit dialog that ShadowAlertDialog then reports as the
            // latest.
            form.getChildAt(0).performClick();
            enter(ShadowAlertDialog.getLatestAlertDialog(), "12.5");
            // The field shows the new value before any burn.
            assertEquals("12.5", ((TextView) form.getChildAt(0).findViewById(R.id.tuning_ui_field)).getText().toString());
            // Leaving the form burns the pages it changed. reqFuel is page 1 offset 0, scale 0.1.
            activity.onBackPressed();
            // Waits for both the RAM page and the burned page, since one can match before the
            // other.
            await(() -> ecu.getPage(0)[0] == 125 && ecu.getBurnedPage(0)[0] == 125);
        } finally {
            CommService.disconnect();
            ecu.close();
        }
    }

    @Test
    public void sliderSendsOnReleaseAndPresetSendsAndBurnsItsSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final EcuSimulator ecu = new EcuSimulator(app.getAssets().open("ini/DTA.ini"));
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        // The launcher screen; its menu opens tuning.
        DashboardActivity dashboard = MountedStorageApp.openLauncher().get();
        try {
            CommService.connect();
            await(CommService::isOnline);
            dashboard.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.tuning)));
            // The intent the dashboard's menu started is used to build the tuning screen, as the
            // system would.
            activity = Robolectric.buildActivity(TuningActivity.class, shadowOf(dashboard).getNextStartedActivity())
                    .setup().get();
            open("Fuel / Injector settings");
            final ViewGroup form = (ViewGroup) activity.findViewById(R.id.tuning_ui_form_regular_user_defined);
            // Until layout gives the form a width the slider is zero wide, and the touch below
            // would land at x 0.
            await(() -> form.getWidth() > 0);

            // injOpen (offset 10, scale 0.1, 0 to 25.5): a tap at three quarters of the slider.
            SeekBar slider = (SeekBar) form.getChildAt(5).findViewById(R.id.value);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // DOWN then UP at the same point is a tap; for example, a 400 px slider gets both
                // events at x 300.
                MotionEvent event = MotionEvent.obtain(0, 0, action, slider.getWidth() * 3 / 4, slider.getHeight() / 2, 0);
                slider.dispatchTouchEvent(event);
                event.recycle();
            }
            final Scalar injOpen = (Scalar) main.findVariable("injOpen");
            assertEquals(injOpen.formatValue(),
                    ((TextView) form.getChildAt(5).findViewById(R.id.seekBarValue)).getText().toString());
            // Three quarters of 0 to 25.5 is about 19.1; the wide range allows for the slider's
            // padding.
            assertTrue(injOpen.getValue() > 15 && injOpen.getValue() < 23);
            // The byte is read as unsigned: 19.1 is stored as 191, which a Java byte holds as -65.
            await(() -> (ecu.getPage(0)[10] & 0xff) == Math.round(injOpen.getValue() * 10));

            ((Spinner) form.getChildAt(6).findViewById(R.id.spinner)).setSelection(1); // High flow
            // Selecting the preset must leave these values burned into page 0.
            await(() -> ecu.getBurnedPage(0)[0] == 62 && ecu.getBurnedPage(0)[10] == 8);
        } finally {
            CommService.disconnect();
            // The disconnect ends on the link's next tick, so the next test can connect.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ecu.close();
        }
    }

    @Test
    public void twoByteValueGoesInWriteValueCommandsThatEndInALiteral() throws Exception {
        // The bundled definition without its chunk write, and with a value write that ends in a literal.
        Context app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream bundled = new ByteArrayOutputStream();
        FileManager.copyStream(app.getAssets().open("ini/DTA.ini"), bundled);
        // ISO-8859-1 maps each byte to one char, so the text round-trips unchanged. The ";"
        // comments out the chunk write, and the second replace appends a literal Z to the value
        // write command.
        String ini = bundled.toString("ISO-8859-1").replace("pageChunkWrite", ";pageChunkWrite")
                .replace("\"W%i%o%v\"", "\"W%i%o%vZ\"");
        Project project = ElleRenApplication.getCurrentProject();
        // The same edited text goes to the project's firmware.ini and to the simulator, so both
        // sides use the same commands.
        Files.write(new File(project.getDirectory(), "firmware.ini").toPath(), ini.getBytes("ISO-8859-1"));
        // initialise re-parses the rewritten file; the screen is rebuilt only after the project
        // turns VALID.
        project.initialise();
        await(() -> project.getState() == Project.State.VALID);
        activity = Robolectric.buildActivity(TuningActivity.class).setup().get();
        final EcuSimulator ecu = new EcuSimulator(new ByteArrayInputStream(ini.getBytes("ISO-8859-1")));
        MountedStorageApp.useEcuAt(ecu.start("127.0.0.1", 0));
        try {
            CommService.connect();
            await(CommService::isOnline);

            open("Sensors / Throttle position");
            ViewGroup form = (ViewGroup) activity.findViewById(R.id.tuning_ui_form_regular_user_defined);
            form.getChildAt(0).performClick();
            enter(ShadowAlertDialog.getLatestAlertDialog(), "300");
            activity.onBackPressed();
            // tpsMin is S16 at offset 6, big-endian: 300 is 0x01 0x2C, one byte per command.
            await(() -> ecu.getPage(0)[6] == 1 && ecu.getPage(0)[7] == 0x2C);
        } finally {
            CommService.disconnect();
            // As in the slider test, the extra second lets the disconnect end before the next test
            // connects.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ecu.close();
        }
    }

    @Test
    public void requiredFuelCalculatorGivesItsFormulasValue() throws Exception {
        ((EnumParameter) main.findVariable("nInjectors")).setValueByLabel("8");
        ((Scalar) main.findVariable("divider")).setValueAt(0, 2);
        ((EnumParameter) main.findVariable("alternate")).setValueByLabel("Alternating");
        open("Tools / Required fuel");
        activity.findViewById(R.id.req_fuel_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        ((EditText) view.findViewById(R.id.req_fuel_displacement)).setText("350");
        ((EditText) view.findViewById(R.id.req_fuel_cylinders)).setText("8");
        ((EditText) view.findViewById(R.id.req_fuel_flow)).setText("30");
        ((EditText) view.findViewById(R.id.req_fuel_afr)).setText("14.7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the calculator's result reach reqFuel and the downloaded field.
        shadowOf(Looper.getMainLooper()).idle();

        // 3,600,000 ms/h x 350 CID x 4.2788e-5 lb/in3 / (8 cylinders x 14.7 AFR x 30 lb/h) = 15.28 ms,
        // stored per squirt as (alternate + 1) x divider x 15.28 / 8 injectors = 7.64, kept as 7.6.
        double required = 3600000.0 * 350 * 4.2788e-5 / (8 * 14.7 * 30);
        assertEquals(15.28, required, 0.005);
        // round(15.28 x 2 x 2 / 8 x 10) / 10 = round(76.4) / 10 = 7.6, the one-decimal value
        // reqFuel keeps.
        assertEquals(Math.round(required * 2 * 2 / 8 * 10) / 10.0, main.findVariable("reqFuel").getValue(), 0.001);
        assertEquals("7.6", ((TextView) activity.findViewById(R.id.req_fuel_downloaded)).getText().toString());
    }

    /**
     * A squirts-per-cycle choice (a parameter of the project's custom.ini) sets the divider, also
     * when it goes back to the parameter's earlier value: 8 cylinders at 2 squirts, then at 1.
     */
    @Test
    public void squirtsPerCycleChoiceSetsTheDividerEachTime() throws Exception {
        final Project project = ElleRenApplication.getCurrentProject();
        // The custom.ini adds a two-bit U08 parameter at offset 5 with four labels, plus a menu
        // and a dialog that show it.
        Files.write(new File(FileManager.getOrCreateDir("Projects/" + project.getName()), "custom.ini").toPath(),
                ("[Constants]\n page = 1\n ElleRen_squirts_per_cycle = bits, U08, 5, [0:1], \"Squirts\", \"1\", \"2\", \"4\", \"8\"\n"
                        + "[Menu]\n menu = squirts, \"Squirts\"\n item = squirtDialog\n"
                        + "[UserDefined]\n dialog = squirtDialog, \"Per cycle\"\n field = ElleRen_squirts_per_cycle\n")
                        .getBytes("US-ASCII"));
        project.initialise();
        await(() -> project.getState() == Project.State.VALID);
        main = project.getECUDefinitionProvider().getDefinition();
        ((EnumParameter) main.findVariable("nCylinders")).setValueByLabel("8");
        Scalar divider = (Scalar) main.findVariable("divider");
        // 8 cylinders over divider 2 make 4 squirts, which the spinner must show when the form
        // opens.
        divider.setValueAt(0, 2);
        activity = Robolectric.buildActivity(TuningActivity.class).setup().get();
        open("Squirts / Per cycle");
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.tuning_ui_form_regular_user_defined);
        Spinner squirts = (Spinner) form.getChildAt(0).findViewById(R.id.tuning_ui_spinner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", squirts.getSelectedItem().toString());

        // Index 1 is "2" squirts, so the divider becomes 8 / 2 = 4.
        squirts.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, divider.getValue(), 0);
        // Index 0 is "1" squirt, so the divider becomes 8 / 1 = 8.
        squirts.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, divider.getValue(), 0);
    }

    /** The real-time clock form shows the phone's time, and its timer ends when the form is closed. */
    @Test
    public void clockFormStopsItsTimerWhenClosed() throws Exception {
        open("Tools / Real-time clock");
        final TextView time = (TextView) activity.findViewById(R.id.localAndroidTime);
        await(() -> time.getText().length() > 0);
        // Exactly one ClockUpdate thread runs while the form is open.
        assertEquals(1, clockTimers());
        activity.onBackPressed();
        await(() -> clockTimers() == 0);
    }

    private static long clockTimers() {
        // Counts live threads named ClockUpdate across the whole JVM, not only this activity's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ClockUpdate")).count();
    }

    private void open(String entry) {
        ListView list = (ListView) activity.findViewById(R.id.tuning_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every entry whose text matches; with no match nothing is clicked, and the
            // form the caller reads next is not opened.
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    private static void enter(AlertDialog editor, String text) {
        ((EditText) shadowOf(editor).getView()).setText(text);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the main looper handle what the click queued before the caller checks the
        // form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets the link's threads work) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms looper time plus 25 ms real sleep, about 10 s, half of
        // MountedStorageApp.waitFor's 20 s.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // One last check, so a timeout fails here with the condition still false.
        assertTrue(condition.call());
    }
}
