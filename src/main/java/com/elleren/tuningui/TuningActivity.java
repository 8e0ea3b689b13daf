/*
 * Shows the tuning menus of the current project's definition as one flat list and swaps it for a
 * form when an entry is tapped. onCreate walks every menu and keeps only the entries that labelOf
 * can name. It fills the entries field and the list labels in step, so a list position is also an
 * index into entries. onItemClick builds the form into formHolder and hides the list. Back, or
 * onPause, calls the TuningController's burnDirtyPages before the form goes away.
 */
package com.elleren.tuningui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.activity.ElleRenFragmentActivityBase;
import com.elleren.ecu.DialogDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.MenuDef;
import com.elleren.tuningui.elements.FormElement;
import com.elleren.tuningui.forms.TuningFormFactory;
import com.elleren.tuningui.items.UserFormItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tuning screen: lists the entries of the definition's menus that it can show (dialogs and the
 * app's own forms); a tapped entry opens its form, and Back closes it, burning the pages it changed.
 */
public class TuningActivity extends ElleRenFragmentActivityBase implements AdapterView.OnItemClickListener {

    private EcuConfig ecu;

    private TuningController controller;

    private ListView menuList;

    private ViewGroup formHolder;

    /**
     * Entry names in list order: position i of the list shows the label of entries.get(i).
     */
    private final List<String> entries = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuning_activity);
        // Precondition: a current project whose provider holds a parsed definition, since none of
        // these calls is null-checked.
        ecu = ElleRenApplication.getCurrentProject().getECUDefinitionProvider().getDefinition();
        controller = new TuningController(this, ecu);
        menuList = (ListView) findViewById(R.id.tuning_menu_list);
        formHolder = (ViewGroup) findViewById(R.id.tuning_form_holder);
        List<String> labels = new ArrayList<String>();
        for (MenuDef menu : ecu.getMenuItems()) {
            for (String entry : menu.getEntries()) {
                String label = labelOf(entry);
                if (label != null) {
                    entries.add(entry);
                    // A menu labelled "Fuel" whose entry names a dialog labelled "Injectors" shows
                    // as "Fuel / Injectors".
                    labels.add(menu.getLabel() + " / " + label);
                }
            }
        }
        menuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        menuList.setOnItemClickListener(this);
    }

    /** The entry's title, or null for an entry this screen has no form for (a table). */
    private String labelOf(String entry) {
        int special = specialLayout(entry);
        if (special != 0) {
            // specialLayout returns non-zero only for the three special names, so the last branch
            // of this choice is the rtc form.
            return getString(special == R.layout.tuning_ui_form_special_reqfuel ? R.string.required_fuel
                    : special == R.layout.tuning_ui_form_special_tps ? R.string.tps_calibration : R.string.real_time_clock);
        }
        DialogDef dialog = ecu.findDialog(entry);
        // A plain entry is listed only when it names a dialog; any other entry gives null and is
        // left out.
        return dialog == null ? null : dialog.getLabel();
    }

    private static int specialLayout(String entry) {
        if (entry.equals("special_reqfuel")) {
            return R.layout.tuning_ui_form_special_reqfuel;
        } else if (entry.equals("special_tps")) {
            return R.layout.tuning_ui_form_special_tps;
        } else if (entry.equals("special_rtc")) {
            return R.layout.tuning_ui_form_special_rtc;
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String entry = entries.get(position);
        int special = specialLayout(entry);
        LayoutInflater inflater = getLayoutInflater();
        // Passing formHolder with attachToRoot false gives the form the holder's layout params,
        // while the view is added only after the old form is removed.
        ViewGroup form = (ViewGroup) inflater.inflate(special != 0 ? special
                : R.layout.tuning_ui_form_regular_user_defined, formHolder, false);
        if (special == 0) {
            // Non-null: a non-special entry got into entries only because findDialog found its
            // dialog in onCreate.
            DialogDef dialog = ecu.findDialog(entry);
            for (Object field : dialog.getEntries()) {
                // A String field is looked up first as a variable, then as a controller command,
                // and is skipped if neither is found; a non-String field is used as it is.
                Object item = field instanceof String ? ecu.findVariable((String) field) : field;
                if (item == null) {
                    item = ecu.findControllerCommand((String) field);
                }
                if (item != null) {
                    new UserFormItemView(form, item, dialog.isSlider(field));
                }
            }
        }
        formHolder.removeAllViews();
        formHolder.addView(form);
        TuningFormFactory.initForms(controller, Collections.singletonList(new FormElement(form)), this,
                ecu.getName(), "1");
        setTitle(labelOf(entry));
        menuList.setVisibility(View.GONE);
        formHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (formHolder.getVisibility() == View.VISIBLE) {
            // Changed pages are handed to burnDirtyPages before the form is removed and the list
            // comes back.
            controller.burnDirtyPages();
            formHolder.removeAllViews();
            formHolder.setVisibility(View.GONE);
            menuList.setVisibility(View.VISIBLE);
            setTitle(R.string.tuning);
        } else {
            // With only the list showing, Back falls through to the default handling.
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Burns also when the screen is left with a form open, where onBackPressed never runs.
        controller.burnDirtyPages();
    }
}
