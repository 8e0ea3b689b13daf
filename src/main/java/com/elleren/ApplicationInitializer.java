package com.elleren;

import com.e.a.a.a.b.c;
import com.e.a.b.a.k;
import com.e.a.b.g;
import com.e.a.b.h;
import com.elleren.file_io.FileManager;
import com.elleren.svgutil.SvgImageDecoder;

final class ApplicationInitializer implements Runnable {
    final ElleRenApplication application;

    ApplicationInitializer(ElleRenApplication ellerenApplication) {
        this.application = ellerenApplication;
    }

    @Override
    public final void run() {
        // Startup tasks run first, then file sync, then the image loader setup. All of it runs on
        // whichever thread runs this Runnable.
        ElleRenApplication.performStartupTasks(this.application);
        FileManager.INSTANCE.startSync();
        g config = new h(this.application.getApplicationContext()).a().b().a(new c()).a(k.b).a(new SvgImageDecoder(this.application.getApplicationContext())).c();
        com.e.a.b.f.a().a(config);
    }
}
