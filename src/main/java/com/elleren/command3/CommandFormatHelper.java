/*
 * Declares an empty final class with no fields or methods.
 */
package com.elleren.command3;

public final class CommandFormatHelper {
}
