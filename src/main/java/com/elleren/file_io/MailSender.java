package com.elleren.file_io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MailSender
{


    /**
     * The files list must be non-null. Null, missing or unreadable entries are dropped before
     * zipping.
     */
    public static void sendMail(final Context context, String subject, String message, final List<String> files)
    {
        // Check for null, missing, and unreadable files.
        List<String> valid = new ArrayList<String>();
        for (String path : files)
        {
            if (path != null)
            {
                File file = new File(path);
                if (file.exists() && file.canRead())
                {
                    valid.add(path);
                }
            }
        }
        
        // create an intent to send a mail with log data
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // set the email parameters
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Send zipped archive if there's a log
        if (valid.size() > 0)
        {
            emailIntent.setType("application/zip");
            // The archive sits beside the first valid file, e.g. "logs/run.msl" gives
            // "logs/run.msl.zip". It is fully built before the chooser opens.
            File zipFile = new File(valid.get(0) + ".zip");
            ZipArchiver za = new ZipArchiver(valid, zipFile.getAbsolutePath());
            za.createZip();
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
        }
        else
        {
            // With no attachment, the message is sent as text only.
            emailIntent.setType("plain/text");
        }

        // open the dialog
        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

}
