/*
 * Shows a splash and about screen with the app version and two SVG images. On builds that are not
 * debuggable it also starts a licence check. It posts SplashDismissTask to run after
 * getSplashDelay(). A finger lift ends the screen early, but only once a licence has been granted
 * or on a debuggable build. onDestroy removes the pending task.
 */
package com.elleren.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.dtadroid.pro.R;
import com.elleren.DebugFlags;
import com.elleren.licenseverification.LicenseCheckActivity;
import com.trevorpage.tpsvg.SVGView;

public class AboutActivity extends LicenseCheckActivity {
    private Handler handler;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.splash_about);
        if (!DebugFlags.isDebuggable()) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, "Checking Application License", 0).show();
            this.checkLicense();
        }
        TextView textView = (TextView) this.findViewById(R.id.app_version_text);
        try {
            textView.setText("Version " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException exception) {
            // If the package lookup fails, the version text is left as the layout set it.
            exception.printStackTrace();
        }
        SVGView svgView = (SVGView) this.findViewById(R.id.logo);
        svgView.setSVGRenderer(new com.trevorpage.tpsvg.SVGParserRenderer(this, R.raw.splash_logo));
        svgView = (SVGView) this.findViewById(R.id.names);
        svgView.setSVGRenderer(new com.trevorpage.tpsvg.SVGParserRenderer(this, R.raw.splash_developers));
        this.handler = new Handler();
        // The task runs on the main thread after 20000 ms, which is 20 seconds, unless onDestroy
        // removes it first.
        this.handler.postDelayed(new SplashDismissTask(this), this.getSplashDelay());
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP, so the screen closes when the finger lifts, not when
        // it presses.
        if (motionEvent.getActionMasked() == 1 && (this.licensed || DebugFlags.isDebuggable())) {
            this.finish();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message on this handler, including the delayed
        // task posted in onCreate.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * This method is package-private and not final, so a subclass in this package can change the
     * delay.
     */
    int getSplashDelay() {
        return 20000;
    }
}
