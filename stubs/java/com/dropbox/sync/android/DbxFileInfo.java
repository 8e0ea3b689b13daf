// Stand-in for Dropbox Sync's entry of a folder listing.
package com.dropbox.sync.android;

public class DbxFileInfo {
    public final DbxPath path;

    DbxFileInfo(DbxPath path) {
        this.path = path;
    }
}
