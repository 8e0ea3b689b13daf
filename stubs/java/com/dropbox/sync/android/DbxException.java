// Stand-in for Dropbox Sync's error of a storage call.
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException {
    public DbxException(String message) {
        super(message);
    }
}
