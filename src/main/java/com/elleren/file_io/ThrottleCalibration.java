/*
 * Builds the throttle calibration include file throttlefactor.inc for the current project.
 * writeThrottleFile fills a fresh instance with comment lines, a header and one table row per raw
 * ADC value 0 to 255, then writeTo prints them in the order comments, header, rows.
 */
package com.elleren.file_io;

import com.elleren.ElleRenApplication;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

public final class ThrottleCalibration 
{
    private final ArrayList<String> comments = new ArrayList<String>();
    private String header;
    private final ArrayList<String> lines = new ArrayList<String>();
    
    public static void writeThrottleFile(int lowAdc, int highAdc)
    {
        ThrottleCalibration tc = new ThrottleCalibration();
        tc.header = "THROTTLEFACTOR:";
        tc.addComment("MS1 Throttle Calibration File");
        tc.addComment("Created by DTADroid on " + new Date().toString());
        tc.addComment("Low ADC = " + lowAdc);
        tc.addComment("High ADC = " + highAdc);
        tc.addTableLine(null, null, "ADC");

        for(int i = 0; i < 256; i++)
        {
            // The percentage is linear between the two calibration points: with lowAdc 20 and
            // highAdc 220, i = 120 gives 100 / 200 = 0.5 and so 50.
            float n = ((float)(i - lowAdc)) / (highAdc - lowAdc);
            int val = Math.round(100.0f * n);
            // The result is clamped to 0..100, so with the same points i = 10 gives 0 and i = 250
            // gives 100.
            if(val < 0)
                val = 0;
            if(val > 100)
                val = 100;
            // A row such as i = 5 with value 0 is written as tab, DB, tab, "  0T", tab, ";   5".
            tc.addTableLine("DB", val + "T", String.valueOf(i));
        }
        
        try
        {
        	OutputStream out = ElleRenApplication.getCurrentProject().getIncFileWriter("throttlefactor.inc");
        	tc.writeTo(out);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	private ThrottleCalibration()
	{
	}
	
    /** 
     * Write out the calibration file.
     */
    private void writeTo(OutputStream out)
    {
        PrintWriter writer = new PrintWriter(out);
        
        for (String s : comments)
        {
            writer.println(s);
        }

        if (header != null)
        {
            writer.println(header);
        }

        for (String s : lines)
        {
            writer.println(s);
        }

        // Closing the PrintWriter flushes the buffered text and also closes the stream passed in.
        writer.close();
    }
	
    private void addComment(String comment)
    {
        comments.add("; " + comment);
    }
    
    private void addTableLine(String table, String address, String adc)
    {
    	StringBuilder sb = new StringBuilder();
        sb.append('\t');
        if (table != null)
        {
        	sb.append(table);
        }
        sb.append('\t');
        if (address != null)
        {
            // Both the address and the ADC text are padded on the left to width 4, which keeps the
            // columns aligned.
            sb.append(String.format("%4s", address));
        }
        sb.append('\t');
        sb.append(';');
        if (adc != null)
        {
        	sb.append(String.format("%4s", adc));
        }

        lines.add(sb.toString());
    }
}
