// Stand-in for Dropbox Sync's open file, kept in the account's local folder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbxFile {
    private final DbxFileSystem system;
    private final DbxPath path;
    private final File file;
    private boolean written;

    DbxFile(DbxFileSystem system, DbxPath path, File file) {
        this.system = system;
        this.path = path;
        this.file = file;
    }

    public InputStream getReadStream() throws IOException {
        return new FileInputStream(file);
    }

    public FileOutputStream getWriteStream() throws IOException {
        written = true;
        return new FileOutputStream(file);
    }

    /** Closing a written file tells the listeners of its folder. */
    public void close() {
        if (written) {
            written = false;
            system.changed(path);
        }
    }
}
