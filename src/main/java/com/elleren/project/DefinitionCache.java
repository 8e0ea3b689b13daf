/*
 * Keeps one process-wide map from controller signature to parsed definition entry, built by
 * parsing every ini file in the ini directory. The enum constructor first copies the bundled "ini"
 * and "sample_logs" assets into storage when it is mounted, so the first scan can find them. A
 * lookup that misses triggers a full rescan. fetchDefinition hands a server download to
 * DefinitionDownloader, with a DefinitionLoadTask that rescans once the file has arrived.
 */
package com.elleren.project;

import com.elleren.command2.CommandEntry;
import com.elleren.command2.CommandParser;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;
import com.elleren.parser.EcuFirmwareType;
import com.elleren.ui.progress.ProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DefinitionCache {
    INSTANCE;
    private final static String logTag = DefinitionCache.class.getName();

    /**
     * The groups are tested from MS3 down to MS1 because shorter prefixes match longer ones:
     * "MSIII" also starts with "MSII" and "MSI", and every "MS2" or "MS3" signature also starts
     * with "MS".
     */
    private static final String[] ms1Prefixes = {"MSI", "MS1", "MS"};
    private static final String[] ms2Prefixes = {"MSII", "MS2"};
    private static final String[] ms3Prefixes = {"MSIII", "MS3"};

    /**
     * Keyed by CommandEntry.getSignature(). Entries are only added or replaced, never removed, for
     * the life of the process.
     */
    private Map<String, CommandEntry> definitions = new HashMap<String, CommandEntry>();

    DefinitionCache() {
        // Without mounted storage nothing is copied. A FileException from either copy is caught
        // and dropped, so the singleton is still created.
        if (FileManager.INSTANCE.isStorageMounted()) {
            try {
                FileManager.INSTANCE.copyAssetsToDirectory("ini", FileManager.INSTANCE.getOrCreateDir("ini"));
                FileManager.INSTANCE.copyAssetsToDirectory("sample_logs", FileManager.INSTANCE.getOrCreateDir("logs"));
            } catch (FileException e) {
            }
        }
    }

    /**
     * Each listed name is parsed as "ini/<name>" and null results are skipped. A later file with
     * the same signature overwrites an earlier one.
     */
    final void loadAllDefinitions() {
        synchronized (definitions) {
            CommandParser commandParser = new CommandParser();
            for (String name : FileManager.INSTANCE.listIniFiles()) {
                CommandEntry entry = commandParser.loadCommand("ini/" + name);
                if (entry != null) {
                    definitions.put(entry.getSignature(), entry);
                }
            }
        }
    }

    /**
     * On a miss this rescans every ini file once and looks again. It returns the definition path,
     * or null when no file declares the signature.
     */
    public final String getDefinition(String signature) {
        CommandEntry entry = definitions.get(signature);
        if (entry == null) {
            loadAllDefinitions();
            entry = definitions.get(signature);
        }
        return entry != null ? entry.getDefinitionPath() : null;
    }

    public final void fetchDefinition(String signature, ProgressListener progressListener, FetchCallback listener) {
        DefinitionDownloader downloader = new DefinitionDownloader(progressListener, new DefinitionLoadTask(this, listener, progressListener, signature));
        downloader.requestDefinition(signature);
    }

    /**
     * Matching ignores case: "ms2 rev" becomes "MS2 REV", misses both MS3 prefixes and matches
     * "MS2". A null or unmatched signature gives UNSUPPORTED.
     */
    public static int detectEcuType(String signature) {
        if (signature != null) {
            String stringToTest = signature.toUpperCase(Locale.ENGLISH);
            for (String part : ms3Prefixes) {
                if (stringToTest.startsWith(part)) {
                    return EcuFirmwareType.MS3;
                }
            }
            for (String part : ms2Prefixes) {
                if (stringToTest.startsWith(part)) {
                    return EcuFirmwareType.MS2;
                }
            }
            for (String part : ms1Prefixes) {
                if (stringToTest.startsWith(part)) {
                    return EcuFirmwareType.MS1;
                }
            }
        }
        return EcuFirmwareType.UNSUPPORTED;
    }
}
