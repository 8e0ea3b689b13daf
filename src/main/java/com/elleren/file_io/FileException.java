package com.elleren.file_io;

/**
 * A generic exception for file IO related problems
 * @see Throwable
 */
public final class FileException extends Exception
{
    /**
     * A generic file handling exception
     */
    public FileException()
    {
    	super();
    }
    
    /**
     * A refined file handling exception
     * @param msg The message describing the problem
     * @param e The Throwable object containing the error
     */
    public FileException(String msg, Throwable e)
    {
    	// The cause is kept, so the underlying exception stays available through getCause.
    	super(msg, e);
    }
}
