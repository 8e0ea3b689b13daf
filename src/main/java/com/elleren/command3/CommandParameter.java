/*
 * Holds where one placeholder sits inside a CommandFormat template: its width in bytes and its
 * start index.
 */
package com.elleren.command3;

public final class CommandParameter {
	
	final CommandFormat format;
	
	int size;
	int offset;
	
	public CommandParameter(CommandFormat commandFormat) {
		this.format = commandFormat;
		this.size = 0;
		// Size 0 marks a placeholder absent from the template, and format skips those.
		this.offset = -1;
	}
	
	public int getSize() {
		return this.size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	@Override
	public String toString() {
		return String.format("Parameter [mSize=%s, mOffset=%s]", size, offset);
	}
}
