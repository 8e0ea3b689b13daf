/*
 * Turns each update of the ECU output channels into a tab-separated text row and queues it, with
 * numbered mark lines, for a worker thread. start sets the file name and replaces any running
 * worker with a new daemon thread, while writeRow and writeMark only put strings on the queue.
 * start, stop, writeRow and writeMark are synchronized, so rows and marks are queued in call
 * order.
 */
package com.elleren.datalog;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.ChannelDef;
import com.elleren.channel.Channel;
import com.elleren.channel.SettableVariable;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TextLogger {
    /**
     * Package-visible, like queue, for the worker that is built with this logger.
     */
    String fileName;
    BlockingQueue<String> queue;
    private Thread thread;
    private LogWorker worker;
    /**
     * Last value of the secl channel, or -1 before the first one.
     */
    private int lastCounter;
    private int markCount;
    /**
     * Set on a dropout, so only one DROPOUT mark is written until the counter runs in sequence
     * again.
     */
    private boolean dropoutActive;

    public TextLogger() {
        thread = null;
        queue = new LinkedBlockingQueue<String>();
        lastCounter = -1;
        markCount = 1;
        dropoutActive = false;
    }

    /**
     * Stops and interrupts any earlier worker and waits up to 200 ms for its thread; the queue is
     * kept, so strings still in it stay for the new worker.
     */
    public synchronized void start(String fileName) {
        this.fileName = fileName + ".msl";

        if (thread != null) {
            worker.stop();
            thread.interrupt();
            try {
                thread.join(200);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }

        worker = new LogWorker(this);
        thread = new Thread(worker, "MSLWorker");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Must follow start, because worker and thread are null before it.
     */
    public synchronized void stop() {
        worker.stop();
        thread.interrupt();
    }

    public synchronized void writeRow() {
        final StringBuilder row = new StringBuilder();
        try {
            boolean first = true;
            final ArrayList<ChannelDef> channels = ElleRenApplication.getInstance()
                    .getECUDefinitionProvider().getDefinition().getOutputChannels();
            for (final ChannelDef channel : channels) {
                if (!first) {
                    row.append('\t');
                }
                // The channel's units string serves as the printf format for its value.
                final String format = channel.getUnits();
                final Channel variable = channel.getVariable();
                if (variable instanceof SettableVariable) {
                    row.append(String.format(format,
                            ((SettableVariable) variable).getValueDouble()));
                    first = false;
                } else {
                    final float value = variable.getValue();
                    // dropout detection: the counter must stay the same or advance by one
                    if (variable.name.equals("secl")) {
                        final int counter = (int) value;
                        if (lastCounter != -1) {
                            // In sequence means the same value or one more, wrapping at 256;
                            // example: 255 then 0 passes, while 10 then 12 is a dropout.
                            if ((counter != lastCounter)
                                    && (counter != ((lastCounter + 1) % 256))) {
                                lastCounter = counter;
                                if (!dropoutActive) {
                                    dropoutActive = true;
                                    writeMark("DROPOUT");
                                }
                                // The row is dropped, but lastCounter already holds the new value,
                                // so a following 13 continues normally.
                                return;
                            }
                        }
                        lastCounter = counter;
                        dropoutActive = false;
                    }
                    // %d rejects a float argument, so such formats get the value cast to int.
                    if (format.contains("%d")) {
                        row.append(String.format(format, (int) value));
                        first = false;
                    } else {
                        row.append(String.format(format, value));
                        first = false;
                    }
                }
            }
            row.append('\n');
            queue.put(row.toString());
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

    }

    public synchronized void writeMark(String mark) {
        try {
            // Example: the third mark reads MARK 003 - DROPOUT - followed by the date and time
            // that %tc makes from the current millis; markCount is never reset.
            queue.put(String.format("MARK %03d - %s - %tc\n", markCount++, mark,
                    System.currentTimeMillis()));
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }

    public String getFileName() {
        return this.fileName;
    }
}
