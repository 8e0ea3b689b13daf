/*
 * The three levels a ParseProblem can carry: FATAL, ERROR and WARNING.
 */
package com.elleren.parser;

public enum Severity {
	FATAL, ERROR, WARNING
}
