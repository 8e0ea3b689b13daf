/*
 * Handles the server's JSON reply to a definition lookup and picks one of three paths. If the
 * reply reports an error, the definition is treated as missing. If it names an ini file, a second
 * download is started into the ini directory. Anything else counts as a server error. Each error
 * path logs to the downloader's optional progress listener, then calls its callback. A successful
 * file download is finished by DefinitionFileCallback.
 */
package com.elleren.project;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.elleren.file_io.FileManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class DefinitionJsonCallback extends JsonHttpResponseHandler {
    final DefinitionDownloader downloader;

    DefinitionJsonCallback(DefinitionDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // "error_message" is checked before "ini_file", so a reply that holds both keys counts as
        // missing.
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
                // Keeps only the last path segment. For example, a decoded location ending in
                // "/defs/abc.ini" gives "abc.ini". With no '/', lastIndexOf returns -1 and the
                // whole string is used.
                downloader.fileName = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1);
                File iniDir = FileManager.INSTANCE.getOrCreateDir("ini");
                // The name is passed through uniqueFileName for the ini directory before the local
                // path is built. The result is stored on the downloader.
                downloader.fileName = FileManager.INSTANCE.uniqueFileName(iniDir, downloader.fileName);
                String iniFile = iniDir + File.separator + downloader.fileName;
                File file = new File(iniFile);
                AsyncHttpClient fileClient = new AsyncHttpClient();
                // The download uses the decoded location, and the file is written under the name
                // chosen above.
                fileClient.get(decodedUrl, new DefinitionFileCallback(downloader, file));
            } catch (JSONException e) {
            }
        } else {
            if (downloader.progressListener != null) {
                downloader.progressListener.logMessage("Error accessing server for definition file");
            }
            downloader.callback.onServerError();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.onServerError();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.onServerError();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.onServerError();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        // A JSON array is not a valid lookup reply, even with a success status, so it is reported
        // as a server error.
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.onServerError();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        // A plain-text body is not a valid lookup reply either, so it is also reported as a server
        // error.
        if (downloader.progressListener != null) {
            downloader.progressListener.logMessage("Error accessing server for definition file");
        }
        downloader.callback.onServerError();
    }
}
