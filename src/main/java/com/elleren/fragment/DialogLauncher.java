package com.elleren.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows dialogs one at a time on the fragment manager given by lock. A dialog asked for while
 * another is showing, while locked, or before any fragment manager is known waits in order.
 * Showing a dialog locks; unlock (or the dialog's dismissal) lets the next one show.
 */
public final class DialogLauncher {
    private static final List<BaseDialogFragment> pending = new ArrayList<BaseDialogFragment>();
    /** Dialogs shown that may still be open, oldest first; the last is the one in front. */
    private static final List<BaseDialogFragment> shown = new ArrayList<BaseDialogFragment>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static FragmentManager manager;
    private static boolean locked;

    private static final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            synchronized (pending) {
                if (locked || manager == null || pending.isEmpty()) {
                    return;
                }
                for (int i = shown.size() - 1; i >= 0; i--) {
                    if (!isOpen(shown.get(i))) {
                        shown.remove(i);
                    }
                }
                BaseDialogFragment dialog = pending.remove(0);
                shown.add(dialog);
                locked = true;
                manager.beginTransaction().add(dialog, dialog.getClass().getName()).commitAllowingStateLoss();
            }
        }
    };

    private DialogLauncher() {
    }

    /** May be called from any thread; the dialog is shown on the main thread. */
    public static void show(BaseDialogFragment dialog) {
        synchronized (pending) {
            pending.add(dialog);
        }
        handler.post(showNext);
    }

    /**
     * Called by the dialog in front as it carries out its choice (a project created or picked). It
     * closes itself; the dialogs left open under it, such as the project choice, are closed here.
     */
    public static void lock(FragmentManager fragmentManager) {
        synchronized (pending) {
            manager = fragmentManager;
            locked = true;
            while (shown.size() > 1) {
                BaseDialogFragment under = shown.remove(0);
                if (isOpen(under)) {
                    under.dismiss();
                }
            }
        }
    }

    /** Shows the waiting dialogs on the screen in front, which holds the given fragment manager. */
    public static void attach(FragmentManager fragmentManager) {
        synchronized (pending) {
            manager = fragmentManager;
        }
        unlock();
    }

    private static boolean isOpen(BaseDialogFragment dialog) {
        return dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    public static void unlock() {
        synchronized (pending) {
            locked = false;
        }
        handler.post(showNext);
    }
}
