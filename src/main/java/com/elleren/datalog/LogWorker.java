package com.elleren.datalog;

import com.elleren.ElleRenApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends the rows and marks queued by a TextLogger to its .msl file in the log directory, until
 * stopped; the rows still queued then are written before the file is closed.
 */
final class LogWorker implements Runnable {
    private final TextLogger logger;
    private volatile boolean running = true;

    LogWorker(TextLogger textLogger, byte b) {
        logger = textLogger;
    }

    void stop() {
        running = false;
    }

    @Override
    public void run() {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(
                    new File(ElleRenApplication.getInstance().getLogDirectory(), logger.fileName), true));
            try {
                while (running) {
                    writer.write(logger.queue.take());
                    if (logger.queue.isEmpty()) {
                        writer.flush();
                    }
                }
            } catch (final InterruptedException e) {
                // stop() interrupts the wait; what is queued is still written below.
            }
            String line;
            while ((line = logger.queue.poll()) != null) {
                writer.write(line);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (final IOException e) {
                }
            }
        }
    }
}
