/*
 * Tracks a parser toggle with two flags: enabled follows each setActive call, while active is set
 * by setActive(true) and left unchanged by setActive(false).
 */
package com.elleren.parser;

final class ToggleState {
	final DefinitionParser definitionParser;
	
	private boolean active;
	boolean enabled;

	public ToggleState(DefinitionParser definitionParser, boolean state) {
		this.definitionParser = definitionParser;
		enabled = state;
		active = state;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean state) {
		if (state) {
			enabled = true;
			active = true;
		} else {
			enabled = false;
		}
	}
}
