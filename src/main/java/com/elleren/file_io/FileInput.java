package com.elleren.file_io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Input stream of a data file opened through FileManager.
 */
public class FileInput extends FileInputStream {

    public FileInput(File file) throws FileNotFoundException {
        super(file);
    }
}
