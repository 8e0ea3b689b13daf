/*
 * Writes the ECU output channels to a binary .mdl log and reads such logs back for display and
 * text export. open writes a fixed header, a type and size byte per channel, 8-byte and 24-byte
 * name fields and a zeroed min/max block. writeRecord then appends one frame per call, and close
 * (through writeInitialRecord) fills the min/max block at the offset kept in headerEnd. readHeader
 * parses the same layout into ChannelEntry objects with their offsets in a frame. readValues, the
 * getters and exportMsl then seek to any field through dataStart and frameSize.
 */
package com.elleren.datalog;

import android.util.Log;

import com.elleren.BinaryReader;
import com.elleren.ElleRenApplication;
import com.elleren.ProgressTask;
import com.elleren.ecu.ChannelDef;
import com.elleren.channel.SettableVariable;
import com.elleren.util.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.util.ArrayList;

public class BinaryLogger {
    private static final String TAG = BinaryLogger.class.getName();
    /**
     * Static, so every instance shares one log being written; null means no log is open, and only
     * then does open choose a new file.
     */
    private static File outputFile;
    /**
     * Bytes per record in the loaded log, read from the header; readValues and exportMsl step
     * through records by this amount.
     */
    private int frameSize;
    /**
     * File offset of the first record in the loaded log, just past the min/max block.
     */
    private long dataStart;
    /**
     * First record that readValues reads from; set by setRecordIndex, and reads do not move it.
     */
    private int recordIndex;
    /**
     * Layout of each channel in the loaded log, in header order; a channel's index here is the
     * channel id used by the getters and readValues.
     */
    private ArrayList<ChannelEntry> channels;
    private int channelCount;
    private File inputFile;
    private String fileName;
    private int entryCount;
    /**
     * Sum of the output channel sizes when the header was written; it is stored in the header as
     * the frame size.
     */
    private int recordSize;
    /**
     * Offset of the min/max block in the file being written; writeInitialRecord seeks here, so it
     * needs the writeHeader call of this same instance.
     */
    private long headerEnd;
    private FileLock fileLock;
    private BinaryReader reader = null;

    /**
     * With no log open, the file is fileName plus .mdl in the log directory; if one is already
     * open the given name is ignored and the header is written again from the start of that file.
     */
    public final void open(String fileName) {
        if (BinaryLogger.outputFile == null) {
            this.fileName = fileName + ".mdl";
            BinaryLogger.outputFile = new File(
                    ElleRenApplication.getInstance().getLogDirectory().getPath(), this.fileName);
        }

        writeHeader();
    }

    /**
     * Writes the header from offset 0 and ends with a zeroed min/max block twice the record size;
     * an I/O error ends the method without any report, leaving recordSize and headerEnd as far as
     * they got.
     */
    private void writeHeader() {
        try {
            final RandomAccessFile raFile = new RandomAccessFile(BinaryLogger.outputFile, "rw");

            // Reset because the loop below adds into the field; example: channels of sizes 1, 2
            // and 4 give a record size of 7.
            recordSize = 0;

            final ArrayList<ChannelDef> channels = ElleRenApplication.getInstance()
                    .getECUDefinitionProvider().getDefinition().getOutputChannels();
            for (final ChannelDef channel : channels) {
                recordSize += channel.getSize();
            }

            // header
            raFile.writeBytes("DTADROID00"); // 10
            // writeBytes keeps only the low byte of each char; readHeader skips these text fields
            // by length alone (10, 22, three 64-byte and two 128-byte reads), so their lengths
            // must stay as written.
            raFile.writeBytes("DTADroid 1.0a0        "); // 22
            // Creation time in milliseconds since the epoch, as 8 big-endian bytes.
            raFile.writeLong(System.currentTimeMillis()); // 8
            raFile.writeBytes("This is a signature string--------------------------------------"); // 64
            raFile.writeBytes("This is a version string----------------------------------------"); // 64
            raFile.writeBytes("This is the .ini file name--------------------------------------"); // 64
            raFile.writeBytes("User meta ------------------------------------------------------"); // 64
            raFile.writeBytes("User meta ------------------------------------------------------"); // 64
            raFile.writeBytes("status info-----------------------------------------------------");
            raFile.writeBytes("status info-----------------------------------------------------");

            // channels
            raFile.writeInt(channels.size());
            // readHeader reads the count and this size back as channelCount and frameSize.
            raFile.writeInt(recordSize);
            // 'f' and 'd' mark float and double; any other type is written as 'i' and read back as
            // an integer of the stored size.
            for (final ChannelDef channelDef : channels) {
                if (channelDef.getDataType().equalsIgnoreCase("float")) {
                    raFile.writeByte('f');
                } else if (channelDef.getDataType().equalsIgnoreCase("double")) {
                    raFile.writeByte('d');
                } else {
                    raFile.writeByte('i');
                }
                // writeByte keeps the low 8 bits and readHeader reads a signed byte, so sizes must
                // stay below 128.
                raFile.writeByte(channelDef.getSize());
            }

            // channel units
            for (final ChannelDef channelDef : channels) {
                // Units are left-justified to 8 characters and every space becomes a NUL;
                // readHeader reads exactly 8 bytes back as the short name and strips the NULs, and
                // %-8s pads without truncating, so units must fit in 8 characters.
                raFile.writeBytes(String.format("%-8s", channelDef.getUnits()).replace(' ', '\0'));
            }

            // channel names
            for (final ChannelDef channelDef : channels) {
                // Same scheme over 24 characters for the sanitized formula, which readHeader reads
                // back as the long name.
                raFile.writeBytes(String.format("%-24s", ByteUtils.sanitize(channelDef.getFormula()))
                        .replace(' ', '\0'));
            }

            // placeholder for initial record (mins & maxs)
            headerEnd = raFile.getFilePointer();
            // headerEnd is taken before the zero fill, so writeInitialRecord can overwrite this
            // block after records have been appended; it holds a min and a max per channel, each
            // of the channel's size.
            for (int i = 0; i < recordSize * 2; i++) {
                raFile.writeByte(0);
            }

        } catch (final FileNotFoundException e) {
        } catch (final IOException e) {
        }
    }

    /**
     * Fills the min/max block, then clears the static file so the next open starts a new one; with
     * no log open it does nothing.
     */
    public final void close() {
        if (BinaryLogger.outputFile != null) {
            writeInitialRecord();
            BinaryLogger.outputFile = null;
        }
    }

    /**
     * Overwrites the block at headerEnd with each channel's min then max, in the channel order and
     * sizes that readHeader reads. The whole file is locked through its channel, and closing the
     * file in finally releases that lock.
     */
    public final void writeInitialRecord() {
        RandomAccessFile raFile = null;
        try {
            raFile = new RandomAccessFile(BinaryLogger.outputFile, "rw");
            fileLock = raFile.getChannel().lock();

            final long length = BinaryLogger.outputFile.length();
            raFile.seek(headerEnd);

            final ArrayList<ChannelDef> channels = ElleRenApplication.getInstance()
                    .getECUDefinitionProvider().getDefinition().getOutputChannels();
            for (final ChannelDef channelDef : channels) {
                // Int channels are written at their declared size; a size other than 1, 2 or 4 is
                // logged and writes nothing for that channel.
                if (channelDef.getDataType().equalsIgnoreCase("int")) {
                    switch (channelDef.getSize()) {
                        case 1:
                            // writeByte and writeShort keep only the low 8 or 16 bits; example: a
                            // min of 300 on a 1-byte channel is stored as 44.
                            raFile.writeByte((int) channelDef.getVariable().getMin());
                            raFile.writeByte((int) channelDef.getVariable().getMax());
                            break;
                        case 2:
                            raFile.writeShort((int) channelDef.getVariable().getMin());
                            raFile.writeShort((int) channelDef.getVariable().getMax());
                            break;
                        case 4:
                            raFile.writeInt((int) channelDef.getVariable().getMin());
                            raFile.writeInt((int) channelDef.getVariable().getMax());
                            break;
                        default:
                            Log.e(BinaryLogger.TAG, "Invalid entry size " + channelDef.getSize()
                                    + " for " + channelDef.getFormula());
                            break;
                    }
                } else if (channelDef.getDataType().equalsIgnoreCase("double")) {
                    raFile.writeDouble(channelDef.getVariable().getMin());
                    raFile.writeDouble(channelDef.getVariable().getMax());
                } else {
                    // Any type other than int or double is stored here as a pair of 4-byte floats.
                    raFile.writeFloat(channelDef.getVariable().getMin());
                    raFile.writeFloat(channelDef.getVariable().getMax());
                }
            }
        } catch (final FileNotFoundException e) {
        } catch (final IOException e) {
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (final IOException e) {
                }
            }
        }
    }

    /**
     * Appends one frame holding each output channel's current value in header order. Int channels
     * use their declared size and float uses 4 bytes. Double reads the variable as a
     * SettableVariable, so any other variable type throws ClassCastException at that cast.
     */
    public final void writeRecord() {
        try {
            final RandomAccessFile raFile = new RandomAccessFile(BinaryLogger.outputFile, "rw");
            fileLock = raFile.getChannel().lock();

            // Seeking to the current length places the frame after the min/max block and all
            // earlier records.
            raFile.seek(BinaryLogger.outputFile.length());

            final ArrayList<ChannelDef> channels = ElleRenApplication.getInstance()
                    .getECUDefinitionProvider().getDefinition().getOutputChannels();
            for (final ChannelDef channelDef : channels) {
                if (channelDef.getDataType().equalsIgnoreCase("int")) {
                    switch (channelDef.getSize()) {
                        case 1:
                            raFile.writeByte((int) channelDef.getVariable().getValue());
                            break;
                        case 2:
                            raFile.writeShort((int) channelDef.getVariable().getValue());
                            break;
                        case 4:
                            raFile.writeInt((int) channelDef.getVariable().getValue());
                            break;
                        default:
                            Log.e(BinaryLogger.TAG, "Invalid entry size " + channelDef.getSize()
                                    + " for " + channelDef.getFormula());
                            break;
                    }
                } else if (channelDef.getDataType().equalsIgnoreCase("float")) {
                    raFile.writeFloat(channelDef.getVariable().getValue());
                } else if (channelDef.getDataType().equalsIgnoreCase("double")) {
                    raFile.writeDouble(((SettableVariable) channelDef.getVariable()).getValueDouble());
                }
            }
            fileLock.release();
            raFile.close();

            // Counted only after the frame was written without an IOException; example: the frame
            // that brings entryCount to 200 is logged, the one making 201 is not.
            entryCount++;
            if ((entryCount % 100) == 0) {
                Log.d(BinaryLogger.TAG,
                        "Written " + entryCount + " entries to " + BinaryLogger.outputFile.getName());
            }

        } catch (final IOException e) {
        }
    }

    /**
     * Parses a log's header into channels, channelCount, frameSize and dataStart, in the order
     * writeHeader produced it. Each channel's offset in a frame is the sum of the sizes before it;
     * example: sizes 1, 2 and 4 give offsets 0, 1 and 3. Errors are printed, whatever was parsed
     * up to then is kept, and the method returns true whenever it returns normally.
     */
    public final boolean readHeader(String fileName) {
        inputFile = new File(ElleRenApplication.getInstance().getLogDirectory().getPath(), fileName);
        // readValues opens its reader again, on this file
        reader = null;
        // A new list, so an earlier log's channels are dropped even if parsing fails.
        channels = new ArrayList<ChannelEntry>();

        // buffer for the skipped header strings
        byte[] temp = new byte[256];

        RandomAccessFile raFile = null;
        try {
            // rw mode creates the file if it is missing; an empty file then makes readLong throw
            // EOFException, which is printed below.
            raFile = new RandomAccessFile(inputFile, "rw");
            raFile.seek(0);
            // Only the lengths of these fields matter; the 10, 22, 8, three 64-byte and two
            // 128-byte reads add up to the bytes writeHeader puts before the channel count.
            raFile.read(temp, 0, 10);
            raFile.read(temp, 0, 22);
            final long timestamp = raFile.readLong();
            raFile.read(temp, 0, 64);
            raFile.read(temp, 0, 64);
            raFile.read(temp, 0, 64);
            raFile.read(temp, 0, 128);
            raFile.read(temp, 0, 128);

            channelCount = raFile.readInt();
            frameSize = raFile.readInt();

            int offset = 0;
            for (int i = 0; i < channelCount; i++) {
                channels.add(new ChannelEntry());
                // The type byte picks the decoder: 'f' float, 'd' double, and anything else an
                // integer of the stored size.
                final char typeChar = (char) raFile.readByte();
                channels.get(i).isFloat = typeChar == 'f';
                channels.get(i).isDouble = typeChar == 'd';
                channels.get(i).size = raFile.readByte();
                channels.get(i).offset = offset;
                offset += channels.get(i).size;
            }

            byte[] shortName = new byte[8];
            byte[] longName = new byte[24];
            for (int i = 0; i < channelCount; i++) {
                raFile.read(shortName);
                try {
                    // Decoded as Cp1252 with the NUL padding stripped; the String copies the
                    // bytes, so reusing the buffer leaves earlier names intact, and if the charset
                    // were missing the name would stay null.
                    channels.get(i).shortName = new String(shortName, "Cp1252").replace("\0", "");
                } catch (final UnsupportedEncodingException e) {
                }
            }

            for (int i = 0; i < channelCount; i++) {
                raFile.read(longName);
                try {
                    channels.get(i).longName = new String(longName, "Cp1252").replace("\0", "");
                } catch (final UnsupportedEncodingException e) {
                }
            }

            // Reads the min/max block as min then max per channel; doubles and integers are
            // narrowed or converted to float for storage.
            for (final ChannelEntry channel : channels) {
                if (channel.isFloat || channel.isDouble) {
                    if (channel.isDouble) {
                        channel.min = (float) raFile.readDouble();
                        channel.max = (float) raFile.readDouble();
                    } else {
                        channel.min = raFile.readFloat();
                        channel.max = raFile.readFloat();
                    }
                } else {
                    switch (channel.size) {
                        case 1:
                            channel.min = raFile.readByte();
                            channel.max = raFile.readByte();
                            break;
                        case 2:
                            channel.min = raFile.readShort();
                            channel.max = raFile.readShort();
                            break;
                        case 4:
                            channel.min = raFile.readInt();
                            channel.max = raFile.readInt();
                            break;
                        default:
                            Log.e(BinaryLogger.TAG, "Invalid entry size " + channel.size + " for "
                                    + channel.longName);
                            break;
                    }
                }
            }
            // The min/max block ends where the records begin.
            dataStart = raFile.getFilePointer();
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (final IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * Reads up to sampleCount records, starting at recordIndex, for the listed channels into
     * results[channel id][sample] and returns the rows read. results needs a row for each listed
     * id and at least sampleCount columns. The count is capped by the records left; example:
     * dataStart 1000, frameSize 10, recordIndex 5 and a 1200-byte file give (1200 - 1050) / 10 =
     * 15, so a request for 20 yields 15. A missing file returns 0, and an IOException returns the
     * rows completed so far.
     */
    public final int readValues(int[] channelIndexes, double[][] results, int sampleCount) {
        int recordsInLog = 0;

        int rowCount = 0;
        int tempRecordIndex = recordIndex;
        if (inputFile.exists()) {
            try {
                // The reader is opened once and reused by later calls, until readHeader loads a log.
                if (reader == null) {
                    reader = new BinaryReader(new RandomAccessFile(inputFile, "r"));
                }
                recordsInLog = (int) ((reader.length() - (dataStart + (frameSize * tempRecordIndex)))
                        / frameSize);
                if (recordsInLog < sampleCount) {
                    sampleCount = recordsInLog;
                }

            } catch (final IOException e) {
                return 0;
            }

            for (int n = 0; n < sampleCount; n++, rowCount++, tempRecordIndex++) {
                try {
                    for (int i = 0; i < channelIndexes.length; i++) {
                        // An id equal to the one just before it is skipped, since its value
                        // already went into the same row; only adjacent repeats are caught.
                        if (i <= 0 || channelIndexes[i] != channelIndexes[i - 1]) {
                            final ChannelEntry channel = channels.get(channelIndexes[i]);

                            // Every value gets its own seek, so the ids may come in any order.
                            reader.seek(dataStart + (frameSize * tempRecordIndex) + channel.offset);

                            if (channel.isFloat || channel.isDouble) {
                                if (channel.isDouble) {
                                    // Doubles are narrowed to float before widening into the
                                    // result, so they keep only float precision.
                                    results[channelIndexes[i]][n] = (float) reader.readDouble();
                                } else {
                                    results[channelIndexes[i]][n] = reader.readFloat();
                                }
                            } else {
                                switch (channel.size) {
                                    case 1:
                                        results[channelIndexes[i]][n] = reader.readByte();
                                        break;
                                    case 2:
                                        results[channelIndexes[i]][n] = reader.readShort();
                                        break;
                                    case 4:
                                        results[channelIndexes[i]][n] = reader.readInt();
                                        break;
                                    default:
                                        Log.e(BinaryLogger.TAG, "Invalid entry size "
                                                + channel.size + " for " + channel.longName);
                                        break;
                                }
                            }
                        }
                    }
                } catch (final IOException e) {
                    return rowCount;
                }
            }
        }

        return rowCount;
    }

    /**
     * Not checked against the log length; a value past the end makes the record count zero or
     * negative, so readValues returns 0.
     */
    public final void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    /**
     * Ids at or beyond the channel count give 0; a negative id still throws from the list.
     */
    public final float getMin(int channelId) {
        return (channels.size() > channelId) ? channels.get(channelId).min : 0;
    }

    public final float getMax(int channelId) {
        return (channels.size() > channelId) ? channels.get(channelId).max : 0;
    }

    /**
     * Same bounds rule as getMin, with an empty string for unknown ids.
     */
    public final String getLongName(int channelId) {
        return (channels.size() > channelId) ? channels.get(channelId).longName : "";
    }

    /**
     * Case-insensitive match on long names where the first match wins and -1 means none; needs
     * readHeader first, because channels is unset until then.
     */
    public final int indexOfChannel(String name) {
        int result = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).longName.equalsIgnoreCase(name)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Long names in channel id order, in a new array on each call.
     */
    public final String[] getLongNames() {
        final String[] names = new String[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            names[i] = channels.get(i).longName;
        }
        return names;
    }

    public final String getShortName(int channelId) {
        return (channels.size() > channelId) ? channels.get(channelId).shortName : "";
    }

    /**
     * Rewrites a log as tab-separated text: a firmware line, a header line of long names, then one
     * line per record. fileName must contain a '.', because its extension is replaced by
     * _export.msl, so the live .msl keeps its name.
     */
    public final String exportMsl(String fileName, ProgressTask progressTask) {
        // Loads the header of the file being exported, which replaces any log loaded earlier on
        // this instance.
        readHeader(fileName);

        // Example: run.mdl becomes run_export.msl.
        final String mslFileName = fileName.substring(0, fileName.lastIndexOf('.')) + "_export.msl";
        FileWriter writer = null;
        try {
            writer = new FileWriter(ElleRenApplication.getInstance().getLogDirectory().getPath()
                    + "/" + mslFileName);
            writer.append("\"ECU Firmware\"\n");
            final StringBuilder channelDesciption = new StringBuilder("");
            // Long names joined by tabs and ended by a newline; with no channels not even the
            // newline is written.
            for (int i = 0; i < this.getLongNames().length; i++) {
                channelDesciption.append(this.getLongNames()[i]);
                if (i < this.getLongNames().length - 1) {
                    channelDesciption.append("\t");
                } else {
                    channelDesciption.append("\n");
                }
            }
            writer.append(channelDesciption);

            final RandomAccessFile raFile = new RandomAccessFile(inputFile, "r");
            raFile.seek(dataStart);
            // Integer division counts whole frames only, so a partial frame at the end is left
            // out.
            final int records = (int) ((raFile.length() - dataStart) / frameSize);

            for (int n = 0; n < records; n++) {
                // Cancelling stops the loop; the rows written so far stay in the file and the name
                // is still returned.
                if (progressTask.isCancelled()) {
                    break;
                }
                final StringBuilder line = new StringBuilder("");
                for (int i = 0; i < channelCount; i++) {
                    final ChannelEntry channel = channels.get(i);
                    // Each value seeks to its own offset within frame n.
                    raFile.seek(dataStart + (frameSize * n) + channel.offset);
                    if (channel.isFloat || channel.isDouble) {
                        if (channel.isDouble) {
                            line.append((float) raFile.readDouble());
                        } else {
                            line.append(raFile.readFloat());
                        }
                    } else {
                        switch (channel.size) {
                            case 1:
                                line.append(raFile.readByte());
                                break;
                            case 2:
                                line.append(raFile.readShort());
                                break;
                            case 4:
                                line.append(raFile.readInt());
                                break;
                            default:
                                Log.e(BinaryLogger.TAG,
                                        "Invalid entry size " + channel.size + " for "
                                                + channel.longName);
                                break;
                        }
                    }
                    if (i < channelCount - 1) {
                        line.append("\t");
                    }
                }
                writer.append(line + "\n");

                // Percent from the row index; example: row 50 of 200 reports 25, and the last row
                // reports just under 100.
                progressTask.updateProgress((n * 100) / records);
            }
            raFile.close();

        } catch (final IOException e) {
            e.printStackTrace();
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // The name is returned even when writing failed.
        return mslFileName;
    }
}
