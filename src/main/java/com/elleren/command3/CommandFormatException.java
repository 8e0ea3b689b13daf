/*
 * Checked exception that carries only a message about command formats.
 */
package com.elleren.command3;

public final class CommandFormatException extends Exception
{
	public CommandFormatException(String message)
	{
		super(message);
	}
	
}
