// Stand-in for Dropbox Sync's file system: the linked account's files live in a local folder.
package com.dropbox.sync.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DbxFileSystem {
    public interface PathListener {
        enum Mode { PATH_ONLY }

        void onPathChange(DbxFileSystem system, DbxPath path, Mode mode);
    }

    private static DbxFileSystem instance;
    private final File root;
    private final List<PathListener> listeners = new ArrayList<PathListener>();
    private final List<DbxPath> watched = new ArrayList<DbxPath>();

    private DbxFileSystem(File root) {
        this.root = root;
    }

    public static synchronized DbxFileSystem forAccount(DbxAccount account) throws DbxException {
        if (account == null) {
            throw new DbxException("no linked account");
        }
        if (instance == null || !instance.root.equals(account.root)) {
            instance = new DbxFileSystem(account.root);
        }
        return instance;
    }

    private File local(DbxPath path) {
        return new File(root, path.toString().substring(1));
    }

    public boolean exists(DbxPath path) throws DbxException {
        return local(path).exists();
    }

    public boolean isFolder(DbxPath path) throws DbxException {
        if (!local(path).exists()) {
            throw new DbxException("not found: " + path);
        }
        return local(path).isDirectory();
    }

    public void createFolder(DbxPath path) throws DbxException {
        File dir = local(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new DbxException("cannot create folder " + path);
        }
    }

    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        String[] names = local(path).list();
        if (names == null) {
            throw new DbxException("not a folder: " + path);
        }
        List<DbxFileInfo> infos = new ArrayList<DbxFileInfo>();
        for (String name : names) {
            infos.add(new DbxFileInfo(new DbxPath(path, name)));
        }
        return infos;
    }

    public DbxFile open(DbxPath path) throws DbxException {
        if (!local(path).isFile()) {
            throw new DbxException("not found: " + path);
        }
        return new DbxFile(this, path, local(path));
    }

    public DbxFile create(DbxPath path) throws DbxException {
        File file = local(path);
        if (file.exists()) {
            throw new DbxException("already exists: " + path);
        }
        createFolder(new DbxPath(path.toString().substring(0, path.toString().lastIndexOf('/'))));
        return new DbxFile(this, path, file);
    }

    public void delete(DbxPath path) throws DbxException {
        if (!local(path).delete()) {
            throw new DbxException("cannot delete " + path);
        }
    }

    /**
     * The mode argument is ignored, so a listener hears only of files written directly inside the
     * watched path; in the Dropbox Sync library the mode chooses which changes are reported.
     */
    public synchronized void addPathListener(PathListener listener, DbxPath path, PathListener.Mode mode) {
        listeners.add(listener);
        watched.add(path);
    }

    public synchronized void removePathListenerForAll(PathListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                watched.remove(i);
            }
        }
    }

    /** Tells the listeners watching the changed file's folder. */
    void changed(DbxPath path) {
        // Notices come only from closing a file written through this stub, whereas the library
        // also reports changes synced from the server.
        String folder = path.toString().substring(0, path.toString().lastIndexOf('/'));
        List<PathListener> toCall = new ArrayList<PathListener>();
        List<DbxPath> paths = new ArrayList<DbxPath>();
        synchronized (this) {
            for (int i = 0; i < listeners.size(); i++) {
                if (watched.get(i).toString().equals(folder)) {
                    toCall.add(listeners.get(i));
                    paths.add(watched.get(i));
                }
            }
        }
        for (int i = 0; i < toCall.size(); i++) {
            toCall.get(i).onPathChange(this, paths.get(i), PathListener.Mode.PATH_ONLY);
        }
    }
}
