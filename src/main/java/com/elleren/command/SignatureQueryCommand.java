/*
 * Cycles through the owner's query strings until one gets a reply, and that reply becomes the
 * owner's signature.
 */
package com.elleren.command;

import com.elleren.command.base.Command;
import com.elleren.debuglog.DebugLog;
import com.elleren.util.ByteUtils;

import java.nio.charset.StandardCharsets;

final class SignatureQueryCommand extends Command {
    final SignatureQuery owner;

    SignatureQueryCommand(SignatureQuery owner) {
        super(null);
        this.owner = owner;

    }

    @Override
    public final byte[] getRequest() {
        // Restarts the iterator when it is new or used up, so the requests run Q, S, Q and so on
        // across retries.
        if (!(owner.queryIterator != null && owner.queryIterator.hasNext())) {
            owner.queryIterator = owner.queries.iterator();
        }

        String query = owner.queryIterator.next();

        DebugLog.getInstance().debug("Sending signature query command: " + query);

        return query.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public final void handleResponse(byte[] responseBytes) {
        DebugLog.getInstance().debug("Signature bytes: " + ByteUtils.toHex(responseBytes));
        // The reply is the signature as text; trim drops the padding and NUL bytes of the buffer.
        owner.signature = new String(responseBytes, StandardCharsets.ISO_8859_1).trim();

        owner.done = true;
    }

    @Override
    public final boolean hasMore() {
        // getRequest must have run first. After Q is sent this returns true, so advance stays on
        // this step and S goes next; a reply or running out of queries ends it.
        return !owner.done && owner.queryIterator.hasNext();
    }
}
