/*
 * Asks the controller for a page's CRC and compares it with a CRC32 computed over the locally held
 * value buffer of that page, recording a match on the owning sequence. reset clears the match
 * flag, so each run counts as a mismatch until a reply proves otherwise.
 */
package com.elleren.command;

import android.util.Log;

import com.elleren.command.base.Command;
import com.elleren.command3.CommandBytes;
import com.elleren.debuglog.DebugLog;
import com.elleren.ecu.EcuConfig;
import com.elleren.util.ByteUtils;

import java.util.zip.CRC32;

final class PageCrcCommand extends Command {
    final PageCrcSequence owner;

    PageCrcCommand(PageCrcSequence owner, EcuConfig config) {
        super(config);
        this.owner = owner;
    }

    @Override
    public final byte[] getRequest() {
        byte[] request = CommandBytes.verifyPage(config, owner.pageIndex);

        Log.d(PageCrcSequence.TAG, "page crc command -> " + ByteUtils.toHex(request));

        return request;
    }

    @Override
    public final void handleResponse(
            byte[] response) {
        Log.d(PageCrcSequence.TAG, " response to CRC command: " + ByteUtils.toHex(response));


        CRC32 crc = new CRC32();
        byte[] pageData = config.getValueBuffer()[owner.pageIndex];
        crc.update(pageData, 0, pageData.length);

        // CRC reported by the controller, big-endian unsigned 32 bit
        long actual = 0;

        // The response needs at least four bytes. Masking with 0xFFL keeps a byte such as 0x80 at
        // 128 instead of sign-extending it; bytes 12 34 56 78 give 0x12345678.
        actual += (response[0] & 0xFFL) << 24;
        actual += (response[1] & 0xFFL) << 16;
        actual += (response[2] & 0xFFL) << 8;
        actual += (response[3] & 0xFFL);

        long have = crc.getValue();

        if (have == actual) {
            DebugLog.getInstance().debug("CRC match! page " + owner.pageIndex + "  " + actual);
            owner.crcMatched = true;
        } else {
            DebugLog.getInstance().debug("CRC mismatch page " + owner.pageIndex + " read " + actual + " have " + crc.getValue());
        }
    }

    @Override
    public final void reset() {
        owner.crcMatched = false;
    }
}
