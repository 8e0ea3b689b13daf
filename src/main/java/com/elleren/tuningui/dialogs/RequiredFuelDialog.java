package com.elleren.tuningui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dtadroid.pro.R;
import com.elleren.util.MathUtil;

/**
 * Required fuel calculator: the injector time (ms) that delivers one cylinder's fuel for a cycle at
 * 100 kPa and 70 F, 3,600,000 ms/h x CID x air density / (cylinders x AFR x injector flow lb/h).
 */
public final class RequiredFuelDialog implements DialogInterface.OnClickListener {

    /** Air density at 100 kPa and 70 F in lb per cubic inch. */
    private static final double AIR_DENSITY = 4.2788e-5;

    private final Context context;

    private ValueSelectedListener listener;

    private View view;

    public RequiredFuelDialog(Context context) {
        this.context = context;
    }

    public void setListener(ValueSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        view = LayoutInflater.from(context).inflate(R.layout.tuning_required_fuel_dialog, null);
        new AlertDialog.Builder(context).setTitle(R.string.required_fuel).setView(view)
                .setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            double cid = number(R.id.req_fuel_displacement);
            double cylinders = number(R.id.req_fuel_cylinders);
            double flow = number(R.id.req_fuel_flow);
            double afr = number(R.id.req_fuel_afr);
            listener.onValueSelected(MathUtil.round(3600000.0 * cid * AIR_DENSITY / (cylinders * afr * flow), 2));
        } catch (NumberFormatException e) {
            // nothing is applied for input that isn't a number
        }
    }

    private double number(int id) {
        return Double.parseDouble(((EditText) view.findViewById(id)).getText().toString());
    }
}
