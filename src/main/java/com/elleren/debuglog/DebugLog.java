package com.elleren.debuglog;

import android.util.Log;

import com.elleren.file_io.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This is the single location for writing to the debug log file.
 */
public class DebugLog
{
    /** The local log tag. */
    private static final String TAG = DebugLog.class.getName();

    /** The maximum file size. */
    private final int maxSize = 5 * 1024 * 1024;
    
    /** The singleton instance. */
    private static volatile DebugLog instance;
    
    /** The write handle. */
    private FileWriter writer;
    
    /** The log file. */
    private File logFile;

    private DebugLog()
    {
    }

    /**
     * Creates the instance on the first call; every later call returns that same instance.
     */
    public static DebugLog getInstance()
    {
        if(instance == null)
        {
            instance = new DebugLog();
        }

        return instance;
    }

    /**
     * Place an entry into the debug log.
     * @param message The string to log.
     */
    public final void debug(String message)
    {
        Log.d(TAG, message);
        appendToFile(message);
    }

    /**
     * Create an error entry in the debug log
     * @param message The string to log.
     */
    public final void error(String message)
    {
        Log.e(TAG, message);
        appendToFile(message);
    }

    /**
     * Log an error with an exception.
     * @param message The string to log.
     * @param e The associated exception.
     */
    public final void logError(String message, Throwable e)
    {
        Log.e(TAG, message, e);
        appendToFile(message);
        // A null exception message is written to the file as the text "null".
        appendToFile(e.getMessage());
    }

    /**
     * Opens the file on the first write. Each entry is stamped with month/day/year, 24-hour time
     * and milliseconds. IOExceptions only go to logcat and never reach the caller.
     */
    private void appendToFile(String message)
    {
        try
        {
            // The instance lock covers both opening and writing, so concurrent callers share one
            // writer and their lines do not interleave.
            synchronized(this)
            {
                // open the file if it hasn't been opened yet
                if (logFile == null)
                {
                    // append unless the file has grown past the maximum size
                    File f = FileManager.getOrCreateDir("debuglog");
                    logFile = new File(f, "debug_log.txt");
                    // The second argument is the append flag. Below 5,242,880 bytes (5 * 1024 *
                    // 1024) the file is extended, otherwise it is truncated once at open. A
                    // missing file has length 0, so it is created.
                    writer = new FileWriter(logFile, logFile.length() < maxSize);
                }
    
                if (writer != null)
                {
                    long now = System.currentTimeMillis();
                    writer.write(String.format("%tD %tT.%tL %s%n", now, now, now, message));
                    // Each entry is flushed at once, so it is on disk even if the process dies
                    // straight after.
                    writer.flush();
                }
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "Unable to write to debug log file.");
        }
    }
}
