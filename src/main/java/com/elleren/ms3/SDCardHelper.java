/*
 * Drives a state machine that reads a card's status and its root directory through an
 * SDCardHandler, and keeps the parsed results. Public calls such as prepareCard, listDirectory and
 * startFileLoad change the state through setState, which stores the new state and then calls enter
 * on it. The handler's response buffer is the shared input that readStatus and parseDirectory
 * decode. Parsed entries build up in entries, which DirectoryAdapter reads by index. A
 * StatusListener is attached with setListener.
 */
package com.elleren.ms3;

import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.ScaledChannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class SDCardHelper {

    final static byte prepareCommand[] = { 1 };
    static final byte listCommand[] = { 4 };
    private SDCardState state;
    StatusListener listener;
    long fileStart;
    long fileSize;
    boolean endOfDirectory;

    byte cardType = 0;

    EcuConfig ecuDefinition;
    /**
     * Defaults to 0x8F and is replaced in the constructor by the sd_status channel value when the
     * definition has that channel.
     */
    int statusCode;

    SDCardHandler handler;

    ArrayList<DirectoryEntry> entries;
    CardStatus status;

    /**
     * Posts message 0 to the handler after delay milliseconds.
     */
    static void sendDelayedMessage(SDCardHelper helper, int delay) {

        helper.handler.sendEmptyMessageDelayed(0, delay);
    }

    static void changeState(SDCardHelper helper, SDCardState newState) {

        helper.setState(newState);
    }

    /**
     * Resets the end-of-directory flag, and the returned value is always false.
     */
    static boolean clearEndOfDirectory(SDCardHelper helper) {

        helper.endOfDirectory = false;
        return false;
    }

    // Reads up to 16 directory entries of 32 bytes each
    static void parseDirectory(SDCardHelper helper) {

        byte[] data = helper.handler.response;
        for (int i = 0; i < 16; i++) {
            Log.d("SDCardHelper", "Directory entry first char " + (data[i * 32] & 255));
            // A zero first byte marks the end of the directory: endOfDirectory is set and later
            // slots are not read.
            if (data[i * 32] == 0) {
                helper.endOfDirectory = true;
                Log.d("SDCardHelper", "Directory end");
                break;
            }
            DirectoryEntry entry = new DirectoryEntry();
            try {
                // The name is the first 11 bytes of the entry, decoded as ASCII with any padding
                // kept.
                entry.name = new String(data, i * 32, 11, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                // US-ASCII is always supported
            }
            entry.readOnly = data[i * 32 + 11] == 1;
            // Size is little-endian in bytes 28 to 31. For example, bytes 0x10, 0x27, 0, 0 give 16
            // + 39*256 = 10000.
            entry.size = (data[i * 32 + 28] & 255) + (data[i * 32 + 29] & 255) * 256L
                    + (data[i * 32 + 30] & 255) * 65536L + (data[i * 32 + 31] & 255) * 16777216L;
            // Start sector is big-endian in bytes 18 to 21, the opposite byte order from size. For
            // example, bytes 0, 0, 1, 2 give 1*256 + 2 = 258.
            entry.startSector = (data[i * 32 + 21] & 255) + (data[i * 32 + 20] & 255) * 256L
                    + (data[i * 32 + 19] & 255) * 65536L + (data[i * 32 + 18] & 255) * 16777216L;
            Log.d("SDCardHelper", "Directory entry " + entry.name + " startSector " + entry.startSector + " size "
                    + entry.size);
            // Entries are appended and nothing here clears the list, so each parse adds to the
            // earlier entries.
            helper.entries.add(entry);
        }
    }

    public SDCardHelper() {
        ecuDefinition = ElleRenApplication.getInstance().getECUDefinitionProvider().getDefinition();
        ScaledChannel sdStatus = (ScaledChannel) ecuDefinition.findChannel("sd_status");
        statusCode = 0x8F;
        if (sdStatus != null)
            statusCode = (int) sdStatus.getValue();

        handler = new SDCardHandler(this);
        entries = new ArrayList<DirectoryEntry>();
        status = new CardStatus();
    }

    public final void prepareCard() {

        setState(SDCardState.PREPARE_CARD);
    }

    public final void setListener(StatusListener listener) {

        this.listener = listener;
    }

    public final boolean listDirectory() {

        setState(SDCardState.LIST_DIRECTORY);
        return true;
    }

    private void setState(final SDCardState newState) {

        state = newState;
        // The state is stored before enter runs, so anything enter does that calls getState
        // already sees the new state.
        state.enter(this);
    }

    public final int getEntryCount() {

        return entries.size();
    }

    public final String getEntryName(int entryNo) {

        // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to
        // getEntryCount()-1.
        return entries.get(entryNo).name;
    }

    protected final void readStatus() {

        byte[] data = handler.response;
        status.statusFlags = data[0];
        status.errorCode = data[1];
        // Status fields are big-endian. For example, sector-size bytes 0x02, 0x00 give 2*256 + 0 =
        // 512.
        status.sectorSize = (data[3] & 255) + (data[2] & 255) * 256;
        status.maxBlocks = (data[7] & 255) + (data[6] & 255) * 256L + (data[5] & 255) * 65536L + (data[4] & 255)
                * 16777216L;
        status.maxRoots = (data[9] & 255) + (data[8] & 255) * 256;
        status.directoryStart = (data[13] & 255) + (data[12] & 255) * 256L + (data[11] & 255) * 65536L + (data[10] & 255)
                * 16777216L;
        Log.d("SDCardHelper", "statusFlags: " + (status.statusFlags & 255));
        Log.d("SDCardHelper", "errorCode: " + status.errorCode);
        Log.d("SDCardHelper", "sectorSize: " + status.sectorSize);
        Log.d("SDCardHelper", "maxBlocks: " + status.maxBlocks);
        Log.d("SDCardHelper", "maxRoots: " + status.maxRoots);
        Log.d("SDCardHelper", "directoryStart: " + status.directoryStart);
    }

    public final void startFileLoad(int fileNo) {

        // The entry is looked up before the state check, so a bad index throws even when no load
        // would start. Outside READY_WAITING the request is dropped.
        long fileStart = entries.get(fileNo).startSector;
        long fileSize = entries.get(fileNo).size;
        Log.d("SDCardHelper", "startFileLoad");
        if (state == SDCardState.READY_WAITING) {
            this.fileStart = fileStart;
            this.fileSize = fileSize;
            Log.d("SDCardHelper", "filestart " + this.fileStart + " filesize " + this.fileSize);
            setState(SDCardState.FETCH_FILE);
        }
    }

    public final SDCardState getState() {

        return state;
    }
}
