/*
 * Base for line tokenizers: a subclass's tokenize fills the protected tokens list through the
 * addToken overloads, one for typed text tokens and one for type 7 number tokens.
 */
package com.elleren.parser.tokenizer;

import com.elleren.parser.Token;
import com.elleren.parser.TokenList;

public abstract class TokenizerBase {

	protected TokenList tokens = new TokenList();

	public abstract TokenList tokenize(String line);

	protected final void addToken(int tokenType, String tokenValue) {
		tokens.add(new Token(tokenType, tokenValue));
	}

	protected final void addToken(float tokenValue, String tokenString) {
		tokens.add(new Token(tokenValue, tokenString));
	}
}
