package com.elleren.project;

import com.d.a.a.a_2;
import com.elleren.ui.progress.ProgressListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Checks webserver for project ini file, downloads it if available.
 */
public class DefinitionDownloader {
    private final static String logTag = DefinitionDownloader.class.getName();
    final DownloadCallback callback;
    ProgressListener progressListener;
    private String signature;
    String fileName;

    public DefinitionDownloader(ProgressListener progressListener, DownloadCallback callback) {
        this.callback = callback;
        this.progressListener = progressListener;
    }

    public final void requestDefinition(String signature) {
        this.signature = signature;
        if (progressListener != null) {
            progressListener.startStep("Checking server for definition file");
        }
        String encodedSignature;
        try {
            encodedSignature = URLEncoder.encode(this.signature, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("UTF-8 unknown");
        }
        String url = String.format("http://www.ecu-definitions.example/ini/getinifile.php?signature=%1$s", encodedSignature);
        a_2 client = new a_2();
        client.a(url, new DefinitionJsonCallback(this));
    }
}
