/*
 * Builds the form object for each form element on a tuning page. For each element flagged as a
 * form, it fetches the ECU definition named by ecuDefinitionName from the current project, chooses
 * a form class by the element view's id, calls initForm on that view, and finally calls setForm on
 * the element.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.ViewGroup;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.tuningui.TuningController;
import com.elleren.tuningui.elements.FormElement;

import java.util.List;

public final class TuningFormFactory {

    public static void initForms(TuningController host, List<FormElement> formFields,
    		Context context, String ecuDefinitionName, String page) {
        for (FormElement formField : formFields) {
            if (formField.isForm()) {
            	// The definition is looked up once per form element, inside the loop.
            	EcuConfig ec = ElleRenApplication.getCurrentProject().getECUDefinitionProvider()
            			.getDefinition(ecuDefinitionName);
                // A view whose id matches no case gets no form object.
                switch (formField.getView().getId()) {
                case R.id.tuning_ui_form_regular_user_defined:
                    UserDefinedForm udf = new UserDefinedForm();
                    // The element's view must be a ViewGroup, because each form looks up its
                    // controls inside it.
                    udf.initForm(host, (ViewGroup)formField.getView(), context, ec, page);
                    formField.setForm(udf);
                    break;
                case R.id.tuning_ui_form_special_rtc:
                    ClockForm clockForm = new ClockForm();
                    clockForm.initForm(host, (ViewGroup)formField.getView(), context, ec, page);
                    formField.setForm(clockForm);
                    break;
                case R.id.tuning_ui_form_special_tps:
                    TpsForm tpsForm = new TpsForm();
                    tpsForm.initForm(host, (ViewGroup)formField.getView(), context, ec, page);
                    formField.setForm(tpsForm);
                    break;
                case R.id.tuning_ui_form_special_reqfuel:
                    ReqFuelForm reqFuelForm = new ReqFuelForm();
                    reqFuelForm.initForm(host, (ViewGroup)formField.getView(), context, ec, page);
                    formField.setForm(reqFuelForm);
                    break;
                }
            }
        }
    }
}
