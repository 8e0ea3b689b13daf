/*
 * Callbacks a sync, load or save uses to report the next step, completion or failure.
 */
package com.elleren.project;

public interface DefinitionCallback {

    void onNextStep();

    void onComplete();

    void onError(Exception e);

}
