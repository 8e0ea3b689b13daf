package com.elleren.tuningui.forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dtadroid.pro.R;
import com.elleren.ecu.EcuConfig;
import com.elleren.tuningui.TuningController;

import java.util.Calendar;
import java.util.Timer;

public final class ClockForm extends TuningFormBase {

    private Timer clockTimer;

    @Override
    public final void initForm(TuningController host, ViewGroup container,
    		Context context, EcuConfig ecuDefinition, String page) {
        TextView hostTimeField = (TextView)container.findViewById(R.id.localAndroidTime);
        TextView ms3TimeField = (TextView)container.findViewById(R.id.currentMS3Time);

        Calendar cal = Calendar.getInstance();
        int milliSeconds = cal.get(Calendar.MILLISECOND);

        ClockTextUpdater clockUpdater = new ClockTextUpdater(this, hostTimeField);
        //ms3Field is not used.
        
        //create timer to fire once per second. Wait for the freshly minted second to arrive though!!
        clockTimer = new Timer("ClockUpdate");
        // The first tick waits 999 minus the current millisecond, so ticks land near the start of
        // a second. At 250 ms the first one comes after 749 ms, then every 1000 ms.
        clockTimer.scheduleAtFixedRate(new ClockUpdateTask(this, context, clockUpdater),
        		999-milliSeconds, 1000L);
        // The timer ends when the form leaves the window: closed, replaced by another form, or its
        // screen destroyed.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
            }

            public void onViewDetachedFromWindow(View v) {
                clockTimer.cancel();
            }
        });
    }

}
