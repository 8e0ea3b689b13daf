/*
 * Keeps one shared Dropbox connection that pulls INI files down from the remote INI_Upload folder
 * and pushes project logs up to it. initialise hands StartupTask to the application executor;
 * under mCommsLock that task builds the account manager, opens the file system for a linked
 * account, marks the state READY and runs the first INI scan. Each scan copies every remote .ini
 * file into the local ini folder, deletes the remote copy and registers this object as a path
 * listener, so onPathChange rescans when the folder changes. uploadLog works only while READY, and
 * disconnect drops the listener, unlinks and returns to UNAVAILABLE.
 */
package com.elleren.file_io;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.elleren.ElleRenApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A wrapper for DropBox file service
 */
public enum DropBox implements DbxFileSystem.PathListener 
{
    INSTANCE; 
    
    // === Constants ===
    private static final String LOGTAG = "DropboxFileSystem";
    /**
     * Remote folder, relative to the Dropbox root, that is watched for incoming INI files.
     */
    private static final String INI_FOLDER = "INI_Upload";
    
    // === Member Variables ===
    volatile static boolean mSyncStarted = false;
    
    // === Synchronization Locks ===
    static Object mSyncLock = new Object();
    /**
     * Held by both StartupTask and disconnect, so a connect and an unlink never interleave on
     * mDBFS and mDbxAcctMgr.
     */
    Object mCommsLock = new Object();
    
    // === Privately-Shared Variables ===
    DbxAccountManager mDbxAcctMgr = null;
    /**
     * Stays null until StartupTask finds a linked account, and disconnect sets it back to null.
     */
    DbxFileSystem mDBFS = null;
    
    /** Current state of Dropbox */
    private DropBoxState mCurrentState = DropBoxState.UNAVAILABLE;
    
    /**
     * Run the disconnect command to remove an existing connection
     */
    public final void disconnect()
    {
        synchronized (mCommsLock)
        {
            if (mDbxAcctMgr != null)
            {
                // The listener is removed before unlinking, so a rescan cannot fire against a file
                // system that is about to be dropped.
                if ( mDBFS != null)
                    mDBFS.removePathListenerForAll(this);

                mDbxAcctMgr.unlink();
                mDbxAcctMgr = null;
                mDBFS = null;
                mSyncStarted = false;
                setState(DropBoxState.UNAVAILABLE);
            } 
        }
    }
    
    /**
     * Internal method for transitioning the current state
     * @param newState
     */
    final void setState(DropBoxState newState)
    {
        Log.d(LOGTAG, "Changing mCurrentState from " + mCurrentState + " to " + newState);
        // In this code the state becomes READY only in StartupTask and UNAVAILABLE only in
        // disconnect.
        mCurrentState = newState;
    }
    
    /** Initialize the file system against an existing connection - Does nothing, if there is no connection. */
    public final void initialise()
    {
        // Returns at once; the connection and the first INI scan happen later on the executor
        // thread.
        ElleRenApplication.getExecutor().execute(new StartupTask());
    }
    
    /** A blocking call to collect the newest INI files from DropBox */
    public final void collectNewINIFiles()
    {
        // Expects mDBFS to be set already, as StartupTask does before calling here; the folder is
        // created on first use so the listener has a path to watch.
        DbxPath watch = new DbxPath(INI_FOLDER);
        try 
        {
            if( ! mDBFS.exists(watch) )
            {
                mDBFS.createFolder(watch);
            }
            
            if( mDBFS.isFolder(watch) )
            {
                getCandidateINIFiles(watch);
                // PATH_ONLY reports changes to the folder's own entries, and every change leads
                // back to a full scan in onPathChange.
                mDBFS.addPathListener(this, watch, DbxFileSystem.PathListener.Mode.PATH_ONLY);
            }
        }
        catch (DbxException e) 
        {
            e.printStackTrace();
        }
    }

    // === Sub-Classes ===
    private class StartupTask implements Runnable
    {
        @Override
        public void run()
        {
            synchronized (mCommsLock)
            {
                try
                {
                    // The account manager is made once and reused until disconnect clears it.
                    if (mDbxAcctMgr == null)
                    {
                        Context context = ElleRenApplication.getInstance();
                        mDbxAcctMgr = DbxAccountManager.getInstance(context, "YOUR_APP_KEY",
                                "YOUR_APP_SECRET");
                    }
                    
                    // Without a linked account nothing more happens and the state stays
                    // UNAVAILABLE.
                    if (mDbxAcctMgr.hasLinkedAccount())
                    {
                        mDBFS = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
                        setState(DropBoxState.READY);
                        
                        // Scan current collection of INI files on the Drop Box. Blocking.
                        collectNewINIFiles();
                    }
                } 
                catch (Exception e)
                {
                }
            }
        }
    }

    private void getCandidateINIFiles(DbxPath watched) 
    {
        try 
        {
            List<DbxFileInfo> foundFiles = mDBFS.listFolder(watched);
            for (DbxFileInfo inFile : foundFiles)
                grabFile(inFile);
        }
        catch (DbxException e) 
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    private void grabFile(DbxFileInfo dbxFileInfo) 
    {
        DbxPath file = dbxFileInfo.path;
        String name = file.getName();
        try
        {
            // The match ignores case, so both a.INI and a.ini are copied; any other file is left
            // on Dropbox.
            if ( name.toLowerCase().endsWith(".ini") )
            {
                // Create a temporary file to write to         
                File tempFile = File.createTempFile("DropBox", ".ini", FileManager.getOrCreateDir("ini"));
                FileOutputStream fos = new FileOutputStream(tempFile);
                
                // Open an input stream for the DropBox file
                DbxFile dropFile = mDBFS.open(file);
                try {
                    InputStream input = dropFile.getReadStream();
                
                    FileManager.copyStream(input, fos);
                    input.close();
                    fos.close();
                } finally {
                    // Runs even when the copy throws, so the Dropbox file handle is always
                    // released.
                    dropFile.close();
                }
                // The remote file is deleted only after the copy and both closes succeed. On an
                // IOException it stays put (its handle closed) and is picked up by the next scan.
                mDBFS.delete(file);
            }
        }
        catch (IOException e) { }
    }

    @Override
    public final void onPathChange(DbxFileSystem system, DbxPath watched, DbxFileSystem.PathListener.Mode mode) 
    {
        getCandidateINIFiles(watched);
    }

    public final void uploadLog(String projectName, String logName)
    {
        // Outside READY the call does nothing, so an upload before startup or after disconnect is
        // silently skipped.
        if ( mCurrentState == DropBoxState.READY )
        {
            DbxPath path = null;
            DbxFile file = null;
            FileOutputStream output;
            
            // Log path
            path = new DbxPath("Projects");
            try
            {
                // Each level of Projects/<project>/logs is created in turn before the log file
                // itself is created.
                mDBFS.createFolder(path);
                path = new DbxPath(path, projectName);
                mDBFS.createFolder(path);
                
                path = new DbxPath(path, "logs");
                mDBFS.createFolder(path);
                path = new DbxPath(path, logName);
                file = mDBFS.create(path);
                output = file.getWriteStream();

                // The local source mirrors the remote path under DTADroidPro: project Demo with
                // log run1.msl reads DTADroidPro/Projects/Demo/logs/run1.msl and writes
                // /Projects/Demo/logs/run1.msl.
                String logPath = "Projects/" + projectName + "/logs/" + logName;
                Log.d("FileManager", "Get OutputStream for " + logPath);
                InputStream input = FileManager.openDataFile(logPath);
                FileManager.copyStream(input, output);

                output.close();
                input.close();
                file.close();
            }
            catch (DbxException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
