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
        // The server is asked over HTTPS. The DEFINITION_SERVER setting may name the host (and port)
        // of a local stand-in instead, which is asked over plain HTTP.
        String host = AppSettings.getValue("DEFINITION_SERVER");
        String url = String.format("%2$s/ini/getinifile.php?signature=%1$s", encodedSignature, host != null ? "http://" + host : "https://www.ecu-definitions.example");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new DefinitionJsonCallback(this));
    }
}
