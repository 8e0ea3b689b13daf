package com.elleren.tuningui.elements;

import android.view.View;
import android.view.ViewGroup;

import com.elleren.tuningui.forms.TuningFormBase;

/**
 * A view of the tuning screen; a container view holds a form, which the form factory picks by the
 * container's id.
 */
public final class FormElement {

    private final View view;

    private TuningFormBase form;

    public FormElement(View view) {
        this.view = view;
    }

    public boolean isForm() {
        return view instanceof ViewGroup;
    }

    public View getView() {
        return view;
    }

    public void setForm(TuningFormBase form) {
        this.form = form;
    }
}
