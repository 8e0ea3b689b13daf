/*
 * Single-instance handler that reacts to an app error according to its runtime type.
 */
package com.elleren.error;

import com.elleren.eventbus.ErrorEvent;
import com.elleren.eventbus.EventBus;
import com.elleren.project.dialog.ConfigErrorDialog;
import com.elleren.project.dialog.ConfigurationErrorDialog;
import com.elleren.fragment.DialogLauncher;

public enum ErrorHandler {
    INSTANCE;

    public final void handle(AppException exception) {
        try {
            // Rethrowing lets the catch clauses pick the type; the specific ones must stay before
            // AppException, which absorbs the rest. A CommandException also posts an ErrorEvent
            // before its dialog, and a null argument throws NullPointerException, which nothing
            // here catches.
            throw exception;
        } catch (CommandException e) {
            EventBus.INSTANCE.post(new ErrorEvent(this, e));
            DialogLauncher.show(ConfigurationErrorDialog.newInstance(e.getCommand()));
        } catch (ConfigException e) {
            DialogLauncher.show(ConfigErrorDialog.create(e));
        } catch (DataException e) {
            DialogLauncher.show(ConfigErrorDialog.create(e));
        } catch (AppException e) {
            // other errors are ignored
        }
    }
}
