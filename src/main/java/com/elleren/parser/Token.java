/*
 * One token produced by a tokenizer: a numeric type code, its text and, for numbers, the parsed
 * float. Equality and hashing use all three fields, so tokens with the same text but different
 * types are not equal.
 */
package com.elleren.parser;

public final class Token {
	public int type;
	/* 1=identifier or quoted string, 3=braced expression, 4='#' word, 7=number, 8/9=square-braced expression */
	public String stringValue;
	public float floatValue;

	public Token(int newType, String newStringValue) {
		this.type = newType;
		// Copying the text means a null argument throws NullPointerException, so tokens built here
		// always have non-null text.
		this.stringValue = new String(newStringValue);
		this.floatValue = 0.f; /* in case we'll use this value later, don't care for now */
	}

	/**
	 * Number tokens always get type 7 and keep their spelling, e.g. text "+1.50" with floatValue
	 * 1.5.
	 */
	public Token(float newValue, String newStringValue) {
		this.type = 7;
		this.floatValue = newValue;
		this.stringValue = new String(newStringValue);
	}

	@Override
	public String toString() {
		return "Token [type=" + type + ", stringValue=" + stringValue
				+ ", floatValue=" + floatValue + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(floatValue);
		result = prime * result
				+ ((stringValue == null) ? 0 : stringValue.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Token other = (Token) obj;
		// Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, consistent with
		// hashCode.
		if (Float.floatToIntBits(floatValue) != Float
				.floatToIntBits(other.floatValue))
			return false;
		if (stringValue == null) {
			if (other.stringValue != null)
				return false;
		} else if (!stringValue.equals(other.stringValue))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
