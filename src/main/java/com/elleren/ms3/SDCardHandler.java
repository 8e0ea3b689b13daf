package com.elleren.ms3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elleren.ElleRenApplication;
import com.elleren.command.CommandListener;
import com.elleren.command.CommandSequence;
import com.elleren.command.base.Command;
import com.elleren.error.CompositeException;
import com.elleren.protocol.PacketHeader;

import java.io.ByteArrayOutputStream;

/**
 * Brings the card's replies back to the current state on the main thread: a finished request
 * sequence through onSequenceComplete, a delayed message 0 through handleMessage.
 */
final class SDCardHandler extends Handler implements CommandListener {

    final SDCardHelper helper;

    /** The reply to the last request sent; the helper's parsers read it. */
    byte[] response;

    /** The bytes of the file being fetched. */
    ByteArrayOutputStream file;

    SDCardHandler(SDCardHelper helper) {
        super(Looper.getMainLooper());
        this.helper = helper;
    }

    @Override
    public final void handleMessage(Message msg) {
        helper.getState().onMessage(helper);
    }

    @Override
    public final void onSequenceComplete() {
        helper.getState().onResponse(helper);
    }

    @Override
    public final void onError(CompositeException e) {
        helper.listener.setStatus(e.getMessage());
    }

    /** Queues the requests on the comms thread, in order; each reply replaces response. */
    final void send(byte[]... requests) {
        ElleRenApplication.queueSequence(new Requests(this, requests));
    }

    static final class Requests extends CommandSequence {

        Requests(final SDCardHandler handler, byte[]... requests) {
            super(handler, handler.helper.ecuDefinition);
            for (final byte[] request : requests) {
                addCommand(new Command(controller) {
                    @Override
                    public byte[] getRequest() {
                        return request;
                    }

                    @Override
                    public void handleResponse(byte[] data) {
                        handler.response = data;
                    }
                });
            }
        }

        /** The card's replies are longer than a DTA frame, so they are read raw. */
        @Override
        public PacketHeader getProtocol() {
            return PacketHeader.megasquirtOldHeader();
        }
    }
}
