/*
 * Holds one problem found while parsing a file: its severity, file name, trimmed source line, line
 * number, field and message. The fields are set only in the constructor, getters expose three of
 * them, and toString shows all six.
 */
package com.elleren.parser;

public final class ParseProblem {

	private String mLine;
	private int mLineNo;
	private String mFileName;
	private Severity mSeverity;
	private String mField;
	private String mErrorMessage;

	public ParseProblem(Severity severity, String fileName, String line,
			int lineNo, String field, String errorMessage) {
		mSeverity = severity;
		mFileName = fileName;
		// The line is trimmed here, so a null line throws NullPointerException.
		mLine = line.trim();
		mLineNo = lineNo;
		mField = field;
		mErrorMessage = errorMessage;
	}

	public int getLineNo() {
		return mLineNo;
	}

	public String getField() {
		return mField;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return "ParseProblem [mFileName=" + mFileName + ", mLineNo=" + mLineNo
				+ ", mSeverity=" + mSeverity + ", mField=" + mField
				+ ", mErrorMessage=" + mErrorMessage + ", mLine=" + mLine + "]";
	}

}
