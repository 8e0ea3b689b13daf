package com.elleren.project;

import android.content.Intent;
import android.os.Messenger;

import com.elleren.ElleRenApplication;
import com.elleren.diff.DiffReporter;
import com.elleren.fragment.DialogLauncher;
import com.elleren.msq.MsqSaveIntentService;
import com.elleren.project.dialog.TuneMismatchDialog;

/**
 * The steps of ProjectController. Each state handles only the events it expects; others are
 * ignored.
 */
enum ProjectState {
    IDLE,

    /**
     * The local tune is loaded first, so the page CRC check compares the ECU with it; then the
     * ECU's tune is read. If they differ the user picks which side to update.
     */
    PERFORM_SYNC {
        @Override
        void enter(ProjectController pc) {
            pc.loadLocalTune(pc.progress);
            pc.readTuneFromController("Reading tune from ECU");
        }

        @Override
        void onTuneRead(ProjectController pc) {
            if (new DiffReporter(pc.ecuDefinition).isDiffering()) {
                DialogLauncher.show(TuneMismatchDialog.create(pc));
            } else {
                done(pc);
            }
        }

        /** Update the ECU. */
        @Override
        void onConfirm(ProjectController pc) {
            pc.transitionTo(WRITE_LOCAL_TUNE_TO_CONTROLLER);
        }

        /** Update the project: the ECU's values replace the local ones, which are then saved. */
        @Override
        void onDismiss(ProjectController pc) {
            pc.ecuDefinition.restoreBuffer();
            pc.ecuDefinition.requestRefresh();
            pc.ecuDefinition.refreshProject();
            done(pc);
        }
    },

    WRITE_LOCAL_TUNE_TO_CONTROLLER {
        @Override
        void enter(ProjectController pc) {
            pc.writeTuneToController("Writing tune to ECU");
        }

        @Override
        void onTuneWritten(ProjectController pc) {
            done(pc);
        }
    },

    /**
     * The save runs in MsqSaveIntentService, which reports through the controller's handler.
     */
    MANUAL_TUNE_SAVE {
        @Override
        void enter(ProjectController pc) {
            pc.progress.startStep("Saving tune to " + pc.tuneName);
            Intent intent = new Intent(ElleRenApplication.getInstance(), MsqSaveIntentService.class);
            intent.putExtra("INTENT_EXTRA_DEFINITION_INDEX", pc.ecuDefinition.getName());
            intent.putExtra("INTENT_EXTRA_FILENAME", pc.tuneName);
            intent.putExtra("messenger", new Messenger(pc.handler));
            ElleRenApplication.getInstance().startService(intent);
        }

        @Override
        void onProgressFinished(ProjectController pc) {
            pc.transitionTo(IDLE);
            pc.target.onComplete();
        }
    };

    void enter(ProjectController pc) {
    }

    void onConfirm(ProjectController pc) {
    }

    void onDismiss(ProjectController pc) {
    }

    void onTuneRead(ProjectController pc) {
    }

    void onTuneWritten(ProjectController pc) {
    }

    void onProgressFinished(ProjectController pc) {
    }

    void onTuneReadFailed(ProjectController pc, Exception e) {
        failed(pc, e);
    }

    void onTuneWriteFailed(ProjectController pc, Exception e) {
        failed(pc, e);
    }

    void onTuneSaveFailed(ProjectController pc, Exception e) {
        failed(pc, e);
    }

    static void done(ProjectController pc) {
        pc.transitionTo(IDLE);
        pc.target.onNextStep();
    }

    static void failed(ProjectController pc, Exception e) {
        pc.transitionTo(IDLE);
        pc.target.onError(e);
    }
}
