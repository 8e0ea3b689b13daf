/*
 * A callback that receives integer progress reports. MsqWriter calls it once per page written.
 */
package com.elleren.msq;

/**
 * Reports progress
 */
public interface ProgressListener {
    public void onProgress(int progress);
}
