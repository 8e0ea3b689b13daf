package com.elleren.project;

import com.d.a.a.i;

import java.io.File;

final class DefinitionFileCallback extends i {
    final DefinitionDownloader downloader;

    DefinitionFileCallback(DefinitionDownloader downloader, File file) {
        super(file);
        this.downloader = downloader;
    }

    @Override
    public void a(File file) {
        file.delete();
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.startDownload();
    }

    @Override
    public void f() {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Successfully obtained definition from server");
            downloader.progressListener.finish();
        }
        downloader.callback.onDefinitionReady();
    }

    @Override
    public void a(int total, int frac) {
        if (downloader.progressListener != null) {
            downloader.progressListener.setProgress((int) (((float) total) / frac));
        }
    }
}
