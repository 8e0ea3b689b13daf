package com.elleren.ms3;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The steps of card access. A step sends its requests to the card (block writes of a command
 * code to table 0x11, block reads of the status table 0x10 or of the next sector through 0x11)
 * and handles the last reply in onResponse, on the main thread.
 */
public enum SDCardState {
    /** Resets the card, then reads its status until it reports ready. */
    PREPARE_CARD {
        @Override
        void enter(SDCardHelper helper) {
            helper.listener.setStatus(text(R.string.sdcard_preparing));
            helper.handler.send(write(SDCardHelper.prepareCommand), STATUS_READ);
        }

        @Override
        void onMessage(SDCardHelper helper) {
            helper.handler.send(STATUS_READ);
        }

        @Override
        void onResponse(SDCardHelper helper) {
            helper.readStatus();
            if ((helper.status.statusFlags & CARD_READY) != 0) {
                helper.listener.clearStatus();
                helper.listener.onCardReady();
            } else {
                helper.listener.setStatus(text(R.string.sdcard_waiting));
                SDCardHelper.sendDelayedMessage(helper, 1000);
            }
        }
    },
    /** Reads the directory a sector at a time until its end. */
    LIST_DIRECTORY {
        @Override
        void enter(SDCardHelper helper) {
            SDCardHelper.clearEndOfDirectory(helper);
            helper.entries.clear();
            helper.listener.setStatus(text(R.string.sdcard_reading));
            helper.handler.send(write(SDCardHelper.listCommand), sectorRead(helper));
        }

        @Override
        void onResponse(SDCardHelper helper) {
            SDCardHelper.parseDirectory(helper);
            if (helper.endOfDirectory) {
                SDCardHelper.changeState(helper, READY_WAITING);
            } else {
                helper.listener.clearStatus();
                helper.handler.send(sectorRead(helper));
            }
        }
    },
    /** Shows the directory and waits for a file to be picked. */
    READY_WAITING {
        @Override
        void enter(SDCardHelper helper) {
            helper.listener.clearStatus();
        }
    },
    /** Reads the file's sectors from its start sector and saves it in the project's log folder. */
    FETCH_FILE {
        @Override
        void enter(SDCardHelper helper) {
            helper.handler.file = new ByteArrayOutputStream();
            helper.listener.setStatus(text(R.string.sdcard_fetching, 0));
            long sector = helper.fileStart;
            byte[] readSector = { 5, (byte) (sector >> 24), (byte) (sector >> 16), (byte) (sector >> 8), (byte) sector };
            helper.handler.send(write(readSector), sectorRead(helper));
        }

        @Override
        void onResponse(SDCardHelper helper) {
            ByteArrayOutputStream file = helper.handler.file;
            file.write(helper.handler.response, 0, (int) Math.min(helper.status.sectorSize, helper.fileSize - file.size()));
            if (file.size() < helper.fileSize) {
                helper.listener.setStatus(text(R.string.sdcard_fetching, (int) (100 * file.size() / helper.fileSize)));
                helper.handler.send(sectorRead(helper));
                return;
            }
            String name = "";
            for (DirectoryEntry entry : helper.entries) {
                if (entry.startSector == helper.fileStart) {
                    name = entry.name.substring(0, 8).trim() + "." + entry.name.substring(8).trim();
                }
            }
            SDCardHelper.changeState(helper, READY_WAITING);
            File saved = new File(ElleRenApplication.getInstance().getLogDirectory(), name);
            try {
                FileOutputStream out = new FileOutputStream(saved);
                file.writeTo(out);
                out.close();
                helper.listener.setStatus(text(R.string.sdcard_saved, saved.getPath()));
            } catch (IOException e) {
                helper.listener.setStatus(text(R.string.sdcard_save_failed, saved.getPath()));
            }
        }
    };

    /** Status flag bit set while the card is ready. */
    static final int CARD_READY = 1;

    static final byte[] STATUS_READ = { 'r', 0, 0x10, 0, 0, 0, 16 };

    abstract void enter(SDCardHelper helper);

    /** Handles the reply to the requests sent. */
    void onResponse(SDCardHelper helper) {
    }

    /** Handles the helper's delayed message. */
    void onMessage(SDCardHelper helper) {
    }

    static byte[] write(byte[] command) {
        return ByteUtils.concat(new byte[] { 'w', 0, 0x11, 0, 0, 0, (byte) command.length }, command);
    }

    static byte[] sectorRead(SDCardHelper helper) {
        int size = helper.status.sectorSize;
        return new byte[] { 'r', 0, 0x11, 0, 0, (byte) (size >> 8), (byte) size };
    }

    static String text(int id, Object... args) {
        return ElleRenApplication.getInstance().getString(id, args);
    }
}
