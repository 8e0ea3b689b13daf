/*
 * Shows the throttle position sensor's closed and full-throttle ADC counts for the current project
 * and lets the user recalibrate them. The button opens the controller's calibration dialog for
 * "tpsADC". applyTpsCalibration stores new counts through the project's ECU specifics, refreshes
 * both views from the stored values and, on MS2 or MS3, sends both variables and posts a command
 * for the min variable's page.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.command3.CommandBytes;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.project.persisted.Project;
import com.elleren.tuningui.TuningController;

public class TpsForm extends TuningFormBase implements View.OnClickListener {

	private static final String logTag = TpsForm.class.getName();
	
	/**
	 * The controller as this form uses it; initForm assigns this field rather than the inherited
	 * host.
	 */
	private TuningController tuningUi;

	/**
	 * Shadows the inherited ecuDefinition; only this copy is set by initForm.
	 */
	private EcuConfig ecuDefinition;

	private TextView closedThrottleView;

	private TextView fullThrottleView;
	
	@Override
	public final void initForm(TuningController host,
            ViewGroup container, Context context, EcuConfig ecuDefinition, String page) {
		tuningUi = host;
		this.ecuDefinition = ecuDefinition;

		// Find the controls
		closedThrottleView = (TextView) container.findViewById(R.id.closedThrottleAdcCount);
		fullThrottleView = (TextView) container.findViewById(R.id.fullThrottleAdcCount);

		// Set controls
		Project project = ElleRenApplication.getCurrentProject();
		closedThrottleView.setText(project.getECUSpecifics().getTpsMinAdcAsFormattedString(ecuDefinition));
		fullThrottleView.setText(project.getECUSpecifics().getTpsMaxAdcAsFormattedString(ecuDefinition));
		
		// The container's single button opens the calibration dialog through onClick.
		container.findViewById(R.id.button).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button) {
			tuningUi.showCalibrationDialog(this, "tpsADC");
		}
	}
	
	/**
	 * Applies new TPS calibration ADC values.
	 */
	public final void applyTpsCalibration(int valueIdleAdcCount, int valueClosedAdcCount) {
		Project project = ElleRenApplication.getCurrentProject();
		project.getECUSpecifics().setTpsCalibration(valueIdleAdcCount, valueClosedAdcCount, ecuDefinition);
		
		// Min and max are read back as formatted strings, so the views and the log show what was
		// stored rather than the raw arguments.
		CharSequence minStr = project.getECUSpecifics().getTpsMinAdcAsFormattedString(ecuDefinition);
        CharSequence maxStr = project.getECUSpecifics().getTpsMaxAdcAsFormattedString(ecuDefinition);
        DebugLog.getInstance().debug("Apply TPS calibration values: min " + minStr + " max " + maxStr);

        closedThrottleView.setText(minStr);
        fullThrottleView.setText(maxStr);
        
        // Only MS2 and MS3 get the values sent and burned
        if (project.getECUSpecifics().isMS2() || project.getECUSpecifics().isMS3()) {
	        tuningUi.sendValue(ecuDefinition.getTpsMinVariable());
	        tuningUi.sendValue(ecuDefinition.getTpsMaxVariable());
	        // Only the min variable's page is posted, so min and max are expected to share a page.
	        // Other ECU types keep the new values locally and send nothing.
	        CommandBytes.postCommand(ecuDefinition, ecuDefinition.getTpsMinVariable().getPage());
        }
	}
}
