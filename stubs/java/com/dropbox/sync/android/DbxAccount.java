// Stand-in for Dropbox Sync's linked account: its storage is a local folder.
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {
    final File root;

    DbxAccount(File root) {
        this.root = root;
    }
}
