// Stand-in for Dropbox Sync's path inside the linked account's storage.
package com.dropbox.sync.android;

public class DbxPath {
    private final String path;

    /**
     * Any string is accepted; the library rejects invalid paths with DbxPath.InvalidPathException.
     */
    public DbxPath(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public DbxPath(DbxPath parent, String name) {
        this(parent.path.isEmpty() ? name : parent.path + "/" + name);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DbxPath && ((DbxPath) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
