/*
 * Reads a data file through FileManager line by line until a line matches signaturePattern, then
 * caches a CommandEntry built from the active-command set {"Q"}, the quoted signature (null if no
 * line matched) and the file name. Later calls for the same name return the cached entry, while a
 * file that cannot be opened is not cached and yields null.
 */
package com.elleren.command2;

import android.util.Log;

import com.elleren.file_io.FileInput;
import com.elleren.file_io.FileManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads commands from ini files and caches them by file name.
 */
public final class CommandParser {
	public static final Pattern queryCommandPattern = Pattern.compile("\\s*queryCommand\\s*=\\s*\"(.*)\".*");
	/**
	 * The capture is greedy: for the line signature = "a" x "b", group 1 is a" x "b, everything up
	 * to the last quote.
	 */
	public static final Pattern signaturePattern = Pattern.compile("\\s*signature\\s*=\\s*\"(.*)\".*");
	public static final Pattern signatureNumberPattern = Pattern.compile("\\s*signature\\s*=\\s*(\\d*).*");
	/**
	 * Keyed by file name, held per parser instance, with no expiry.
	 */
	private Map<String, CommandEntry> commandCache = new HashMap<String, CommandEntry>();

	public final CommandEntry loadCommand(final String filename) {
		CommandEntry command = this.commandCache.get(filename);
		if (command != null) {
			Log.d("CommandParser", String.format("Found in cache file : %s %s", filename, command));
		} else {
			try {
				FileInput input = FileManager.openDataFile(filename);
				BufferedReader reader = (input != null) ? FileManager.wrapReader(input) : null;
				if (reader != null) {
					Set<String> activeCommands = new HashSet<String>();
					activeCommands.add("Q");
					String signature = null;
					String line;
					// The loop ends at the first matching line or at end of file, so later
					// signature lines are never read.
					while (signature == null && (line = reader.readLine()) != null) {
						Matcher matcher = signaturePattern.matcher(line);
						signature = matcher.matches() ? matcher.group(1) : null;
					}
					if (!activeCommands.isEmpty()) {
						command = new CommandEntry(activeCommands, signature, filename);
						this.commandCache.put(filename, command);
					}
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return command;
	}
}
