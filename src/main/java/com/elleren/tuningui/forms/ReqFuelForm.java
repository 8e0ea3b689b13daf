/*
 * Lets the user edit required fuel as a plain number and stores it in the ECU's reqFuel scalar,
 * scaled by divider, alternate and injector count. The number arrives through the value editor
 * (applyValue) or the RequiredFuelDialog (ReqFuelInputCallback), and the stored value is
 * recomputed when an observed parameter changes. Each path runs recalculateFuel, which stores,
 * displays and sends the scalar and marks its page dirty; refreshFuelView then rederives the shown
 * input. Nothing is bound unless all four ECU variables are found.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.Observer;
import com.elleren.channel.Scalar;
import com.elleren.tuningui.TuningController;
import com.elleren.util.ListUtil;
import com.elleren.util.MathUtil;

public class ReqFuelForm extends TuningFormBase implements View.OnClickListener,
		Observer {

	private static final String logTag = ReqFuelForm.class.getName();

	private Scalar reqFuel;
	
	private EnumParameter injectorCount;
	private EnumParameter alternate;
	private Scalar divider;

	/**
	 * Package-visible so that ReqFuelInputCallback can set its text.
	 */
	TextView fuelInput;
	private TextView downloadedFuel;
	/**
	 * The user-facing required fuel. recalculateFuel reads it, and refreshFuelView rewrites it
	 * from the stored scalar.
	 */
	double requiredFuel;

	@Override
	public final void initForm(TuningController host, ViewGroup container,
			Context context, EcuConfig ecuDefinition, String page) {
	    this.host = host;
		fuelInput = (TextView) container.findViewById(R.id.req_fuel);
		downloadedFuel = (TextView) container
				.findViewById(R.id.req_fuel_downloaded);
		Button getFromEcuButton = (Button) container
				.findViewById(R.id.req_fuel_button);

        // A page-independent variable takes priority; otherwise the page is appended to the name,
        // so page "2" looks up "reqFuel2". nInjectors below follows the same rule.
        if (ecuDefinition.findVariable("reqFuel") == null) {
            reqFuel = (Scalar)ecuDefinition.findVariable("reqFuel" + page);
        } else {
            reqFuel = (Scalar)ecuDefinition.findVariable("reqFuel");
        }
        divider = ListUtil.getDivider(ecuDefinition, page);
		if (ecuDefinition.findVariable("nInjectors") == null) {
			injectorCount = (EnumParameter) ecuDefinition.findVariable("nInjectors"
					+ page);
		} else {
			injectorCount = (EnumParameter) ecuDefinition.findVariable("nInjectors");
		}
		alternate = ListUtil.getAlternate(ecuDefinition, page);
		
		if (reqFuel != null && divider != null && injectorCount != null
				&& alternate != null) {
			downloadedFuel.setText(reqFuel.formatValue());
			// A change to the divider, injector count or alternate calls onValueChanged, which
			// reruns recalculateFuel with the current requiredFuel.
			divider.addObserver(this);
			injectorCount.addObserver(this);
			alternate.addObserver(this);

			refreshFuelView();
			getFromEcuButton.setOnClickListener(new ReqFuelClickListener(
					this, context, ecuDefinition, page));
			fuelInput.setTag(reqFuel);
			fuelInput.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		host.showValueEditor(this, ElleRenApplication.getInstance().getString(R.string.required_fuel),
		        fuelInput.getText().toString());
		// field is cleared so that the inherited applyValue, called from the override below,
		// matches neither Scalar nor NumericChannel and writes nothing.
		valueView = fuelInput;
		field = null;
	}

	@Override
	public final void applyValue(String value) {
		try {
			// Float.parseFloat ignores locale, unlike the base class's DecimalFormat. On
			// unparseable input, nothing is changed.
			requiredFuel = Float.parseFloat(value);
			super.applyValue(value);
			recalculateFuel();
		} catch (NumberFormatException nfe) {
			return;
		}
	}

	@Override
	public final void onValueChanged() {
		recalculateFuel();
	}

	/**
	 * Converts required fuel into the stored value: (alternate + 1) × divider × requiredFuel /
	 * injectors. With alternate 1, divider 2, 15.0 and 8 injectors this gives 7.5. A zero divider
	 * counts as 1.
	 */
	final void recalculateFuel() {
		int dividerValue = (int)divider.getRoundedValue();
		if (dividerValue == 0) {
			dividerValue = 1;
		}
		int injCount = (int) injectorCount.getRoundedValue();
		double calculatedValue = (double) (alternate.getValue() + 1.0F) * dividerValue
				* requiredFuel / injCount;
		reqFuel.setValueAt(0, (float)calculatedValue);
		downloadedFuel.setText(String.valueOf(MathUtil.round(
				reqFuel.getValue(), 2)));
		host.sendValue(reqFuel);
		host.markPageDirty(reqFuel.getPage());
		// refreshFuelView rewrites requiredFuel from the float just stored, so the input shows
		// what the stored scalar represents after float rounding.
		refreshFuelView();
	}

	/**
	 * This is the inverse of recalculateFuel: injectors / (divider × (alternate + 1)) × stored
	 * value. So 8 / (2 × 2) × 7.5 gives back 15.0.
	 */
	private void refreshFuelView() {
		int dividerValue = (int)divider.getRoundedValue();
		if (dividerValue == 0) {
			dividerValue = 1;
		}
		int injCount = (int) injectorCount.getRoundedValue();
		// The divisor is a double, so 8 injectors over divider 3 keep their fraction instead of
		// being truncated.
		double calculatedValue = injCount
				/ ((double) dividerValue * (alternate.getValue() + 1.0F))
				* reqFuel.getValue();
		requiredFuel = calculatedValue;
		fuelInput.setText(String.valueOf(MathUtil.round(requiredFuel, 2)));
	}

}
