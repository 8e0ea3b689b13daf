package com.elleren.command2;

import java.util.Set;

/**
 * What CommandParser found in one definition file: its commands, signature and path.
 */
public final class CommandEntry {
	private final Set<String> commands;
	private final String signature;
	private final String definitionPath;

	public CommandEntry(Set<String> commands, String signature, String definitionPath) {
		this.commands = commands;
		this.signature = signature;
		this.definitionPath = definitionPath;
	}

	public final String getSignature() {
		return signature;
	}

	public final String getDefinitionPath() {
		return definitionPath;
	}

}
