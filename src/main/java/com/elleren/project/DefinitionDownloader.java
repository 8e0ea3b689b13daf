package com.elleren.project;

import com.elleren.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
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
        // The server's host (and port) may be set in the DEFINITION_SERVER setting, e.g. a local stand-in.
        String host = AppSettings.getValue("DEFINITION_SERVER");
        String url = String.format("http://%2$s/ini/getinifile.php?signature=%1$s", encodedSignature, host != null ? host : "www.ecu-definitions.example");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new DefinitionJsonCallback(this));
    }
}
