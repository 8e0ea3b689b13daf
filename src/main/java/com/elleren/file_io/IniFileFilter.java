package com.elleren.file_io;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the definition files (*.ini) of a folder.
 */
final class IniFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".ini");
    }
}
