package com.elleren.project;

import com.d.a.a.a_2;
import com.d.a.a.j;
import com.elleren.file_io.FileManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class DefinitionJsonCallback extends j {
    final DefinitionDownloader downloader;

    DefinitionJsonCallback(DefinitionDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void a(JSONObject json) {
        if (json.has("error_message")) {
            if (downloader.progressListener != null) {
                downloader.progressListener.logMessage("Definition file unavailable on server");
            }
            downloader.callback.onDefinitionMissing();
        } else if (json.has("ini_file")) {
            try {
                String iniFileUrl = json.getString("ini_file");
                String decodedUrl;
                try {
                    decodedUrl = URLDecoder.decode(iniFileUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError("UTF-8 unknown");
                }
                downloader.fileName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1);
                File iniDir = FileManager.INSTANCE.getOrCreateDir("ini");
                downloader.fileName = FileManager.INSTANCE.uniqueFileName(iniDir, downloader.fileName);
                String iniFile = iniDir + File.separator + downloader.fileName;
                File file = new File(iniFile);
                a_2 fileClient = new a_2();
                fileClient.a(decodedUrl, new DefinitionFileCallback(downloader, file));
            } catch (JSONException e) {
            }
        } else {
            if (downloader.progressListener != null) {
                downloader.progressListener.logMessage("Error accessing server for definition file");
            }
            downloader.callback.startDownload();
        }
    }

    @Override
    public void f() {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.startDownload();
    }

    @Override
    public void g() {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.startDownload();
    }

    @Override
    public void h() {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.startDownload();
    }

    @Override
    public void i() {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.startDownload();
    }

    @Override
    public void j() {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.startDownload();
    }
}
