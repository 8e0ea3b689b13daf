/*
 * Lets a caller prepare tune-loading steps, check whether they are ready, and release them.
 */
package com.elleren.project;

public interface TuneLoadSteps
{
    void release();

    void prepare();

    boolean isReady();
}
