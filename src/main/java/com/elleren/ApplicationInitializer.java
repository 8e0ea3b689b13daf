/*
 * Runs the application's startup work in a fixed order: the application's own startup tasks first,
 * then file sync, and last the global image loader setup. The image loader gets an SVG-capable
 * decoder, MD5-hashed disk cache file names, and last-in-first-out task order, so the image
 * requested most recently is processed first.
 */
package com.elleren;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elleren.file_io.FileManager;
import com.elleren.svgutil.SvgImageDecoder;

final class ApplicationInitializer implements Runnable {
    final ElleRenApplication application;

    ApplicationInitializer(ElleRenApplication ellerenApplication) {
        this.application = ellerenApplication;
    }

    @Override
    public final void run() {
        ElleRenApplication.performStartupTasks(this.application);
        FileManager.INSTANCE.startSync();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.application.getApplicationContext()).denyCacheImageMultipleSizesInMemory().writeDebugLogs().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).imageDecoder(new SvgImageDecoder(this.application.getApplicationContext())).build();
        // The loader library needs init once before images are displayed; this line does it after
        // the whole config is built.
        ImageLoader.getInstance().init(config);
    }
}
