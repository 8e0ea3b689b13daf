/*
 * Pairs one BinaryLogger with one TextLogger for a logging session and for reading logs back. As
 * an Observer it writes one binary frame and one text row on each onValueChanged between
 * startLogging and stopLogging. All reads and exports go to the same BinaryLogger, so loading or
 * exporting a log replaces the channel layout that the getters report.
 */
package com.elleren.datalog;

import android.content.Context;

import com.dtadroid.pro.R;
import com.elleren.ElleRenApplication;
import com.elleren.ProgressTask;
import com.elleren.channel.Observer;
import com.elleren.file_io.MailSender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DataLogger implements Observer {
    private BinaryLogger binaryLog;
    private TextLogger textLog;

    public DataLogger() {
        this.binaryLog = new BinaryLogger();
        this.textLog = new TextLogger();
    }

    // open binary & text log files
    public final void startLogging() {
        // Both files take this stamp as their base name, with .mdl and .msl suffixes; the default
        // time zone sets the clock digits.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ss",
                Locale.ENGLISH);
        format.setTimeZone(TimeZone.getDefault());
        final String dateStamp = format.format(new Date());
        binaryLog.open(dateStamp);
        textLog.start(dateStamp);
    }

    // finish the binary log file & stop the text log worker
    public final void stopLogging() {
        // The binary log is finished first, so its min/max block is written before its file is
        // released.
        binaryLog.close();
        textLog.stop();
    }

    // convert a binary log to a tab separated .msl file
    public final String exportMsl(String fileName, ProgressTask progressTask) {
        // Exporting loads the exported log's header, so later getters and readValues work on that
        // file.
        return binaryLog.exportMsl(fileName, progressTask);
    }

    // first record read by readValues
    public final void setRecordIndex(int recordIndex) {
        binaryLog.setRecordIndex(recordIndex);
    }

    public final int readValues(int[] channels, double[][] values, int sampleCount) {
        return binaryLog.readValues(channels, values, sampleCount);
    }

    public final float getMin(int channelId) {
        return binaryLog.getMin(channelId);
    }

    public final float getMax(int channelId) {
        return binaryLog.getMax(channelId);
    }

    public final String getLongName(int channelId) {
        return binaryLog.getLongName(channelId);
    }

    public final String[] getLongNames() {
        return binaryLog.getLongNames();
    }

    /**
     * Name of the text log with its .msl suffix, not of the binary log.
     */
    public final String getFileName() {
        return textLog.getFileName();
    }

    public final String getShortName(int channelId) {
        return binaryLog.getShortName(channelId);
    }

    /**
     * Runs on each value update; the binary frame is written before the text row.
     */
    @Override public final void onValueChanged() {
        binaryLog.writeRecord();
        textLog.writeRow();
    }

    public final void writeInitialRecord() {
        this.binaryLog.writeInitialRecord();
    }

    public final void writeMark(String mark) {
        this.textLog.writeMark(mark);
    }

    /**
     * Loads only the header; records are read later through readValues.
     */
    public final void loadLog(String fileName) {
        this.binaryLog.readHeader(fileName);
    }

    public final int indexOfChannel(String name) {
        return this.binaryLog.indexOfChannel(name);
    }

    /**
     * Emails the named file from the log directory as the only attachment, with subject and body
     * taken from string resources.
     */
    public static void shareLog(String logFile, Context context) {
        final File mdlFile = new File(ElleRenApplication.getInstance().getLogDirectory(), logFile);
        final String subject = context.getString(R.string.email_subject);
        final String message = context.getString(R.string.email_body);
        final List<String> attachmentFileNames = new ArrayList<String>();
        attachmentFileNames.add(mdlFile.getAbsolutePath());

        MailSender.sendMail(context, subject, message, attachmentFileNames);

    }
}
