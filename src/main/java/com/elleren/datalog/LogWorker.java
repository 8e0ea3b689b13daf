package com.elleren.datalog;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.ChannelDef;
import com.elleren.util.ByteUtils;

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

    LogWorker(TextLogger textLogger) {
        logger = textLogger;
    }

    void stop() {
        running = false;
    }

    @Override
    public void run() {
        BufferedWriter writer = null;
        try {
            File file = new File(ElleRenApplication.getInstance().getLogDirectory(), logger.fileName);
            // A new file starts with the header that BinaryLogger.exportMsl writes: the firmware
            // line, then the channels' log names.
            boolean isNew = file.length() == 0;
            writer = new BufferedWriter(new FileWriter(file, true));
            if (isNew) {
                writer.write("\"ECU Firmware\"\n");
                String separator = "";
                for (ChannelDef channel : ElleRenApplication.getInstance().getECUDefinitionProvider()
                        .getDefinition().getOutputChannels()) {
                    writer.write(separator + ByteUtils.sanitize(channel.getFormula()));
                    separator = "\t";
                }
                writer.write("\n");
            }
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
