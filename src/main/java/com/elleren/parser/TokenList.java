/*
 * ArrayList of tokens with index accessors for a token's text, its float value, or that value
 * truncated to int.
 */
package com.elleren.parser;

import java.util.ArrayList;

public final class TokenList extends ArrayList<Token> {

	public TokenList() {
		super();
	}

	public String getStringValue(int index) {
		return get(index).stringValue;
	}

	public float getFloatValue(int index) {
		return get(index).floatValue;
	}

	public int getIntValue(int index) {
		return (int) get(index).floatValue;
	}
}
