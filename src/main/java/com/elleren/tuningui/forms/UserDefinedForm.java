/*
 * Binds every item in a user-defined form. After the base setup stores the ECU definition, it
 * keeps the host and lets each child's UserFormItemView tag bind itself to this form.
 */
package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.ViewGroup;

import com.elleren.ecu.EcuConfig;
import com.elleren.tuningui.TuningController;
import com.elleren.tuningui.items.UserFormItemView;

//user defined form
public final class UserDefinedForm extends TuningFormBase {

    @Override
    public final void initForm(TuningController host, ViewGroup container,
    		Context context, EcuConfig ecuDefinition, String page) {
        // super runs first, so ecuDefinition and then host are set before any item binds.
        super.initForm(host, container, context, ecuDefinition, page);
        this.host = host;
        for (int counter = 0; counter < container.getChildCount(); counter++) {
            // Children with no tag are skipped; a tag of any other type fails the cast.
            UserFormItemView itemView = (UserFormItemView) container.getChildAt(counter).getTag();
            if (itemView != null) {
                itemView.bind(this, context);
            }
        }
    }
}
