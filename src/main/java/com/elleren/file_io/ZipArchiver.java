package com.elleren.file_io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Simple package for zipping files to be emailed.
 */
public final class ZipArchiver
{
    // === Member Data ===
    /** List of files to add to the zip archive */
    private List<String> files;
    
    /** The zip path to create */
    private String zipPath;
	
	/**
	 * Construct a zip archive consisting of the files listed, to be written
	 * to the path provided.
	 * @param fileList The files to add.
	 * @param zipPath The path of the zip file to create.
	 */
	public ZipArchiver(List<String> fileList, String zipPath) 
	{
	    // Keeps the list reference as passed. It is only read when createZip runs.
	    files = fileList;
	    this.zipPath = zipPath;
	}

	/**
	 * Writes every listed file into one archive, in list order. Any exception is printed and not
	 * rethrown, so callers cannot detect failure.
	 */
	public final void createZip()
	{
      final int BUFFER = 2048;
      try 
      {
         BufferedInputStream origin = null;
         FileOutputStream dest = new FileOutputStream(zipPath);
         ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
         byte data[] = new byte[BUFFER];

         for(final String file : files) 
         {
            final FileInputStream fi = new FileInputStream(file);
            origin = new BufferedInputStream(fi, BUFFER);
            
            // Zip archive will be encapsulated at file level
            final ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;
            // Copies in 2048-byte chunks until read returns -1.
            while((count = origin.read(data, 0, BUFFER)) != -1) 
            {
               out.write(data, 0, count);
            }
            origin.close();
         }

         out.close();
      } 
      catch(Exception e) 
      {
         e.printStackTrace();
      }
	}
}
