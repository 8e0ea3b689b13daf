package com.elleren.parser.tokenizer;

import com.elleren.parser.TokenList;

public final class LineTokenizer extends TokenizerBase {

	@Override
	public TokenList tokenize(String line) {
		// Clears the shared list, so the result of an earlier call is lost.
		tokens.clear();
		
		final int length = line.length();
		
		int pos = 0; // index of the current character
		
		while (pos < line.length()) {

			char currentChar = line.charAt(pos);

			if (Character.isWhitespace(currentChar)) {
				pos++;
				continue;
			}
			// ';' ends the line only here; inside quotes or braces the branches below consume it
			// as content.
			if (currentChar == ';') {
				/* commented tail of the line */
				break;
			}

			/* '#' and the word after it */
			if (currentChar == '#') {
				/* no spaces are allowed, but just in case */
				int end = pos + 1;
				
				// Skips whitespace between '#' and its word.
				for(; end < length; end++) {
					if(!Character.isWhitespace(line.charAt(end))) {
						break;
					}
				}
				for(; end < length; end++) {
					if(!Character.isLetterOrDigit(line.charAt(end))) {
						break;
					}
				}
				
				// Spaces are removed, so "# if" becomes "#if".
				addToken(4, line.substring(pos, end).replace(" ", ""));
				/* the character after the word is skipped */
				pos = end + 1;
				
				continue;
			}

			/* square braces: type 8 without the braces if an identifier follows '[', else type 9 with them */
			if (currentChar == '[') {
				
				// The type depends only on the first character after '[': "[x]" gives type 8 "x",
				// "[1]" gives type 9 "[1]".
				boolean identifierInsideBraces = ((pos+1) < length && Character.isJavaIdentifierStart(line.charAt(pos+1)));
				
				int exprType = identifierInsideBraces ? 8 : 9;
				
				int end = pos + 1;
				
				boolean foundclosingbrace = false;
				
				while (end < length) {
					// end stops just past ']', so the substring keeps the closing brace unless one
					// is dropped for type 8.
					if (line.charAt(end++) == ']') {
						foundclosingbrace = true;
						break;
					}					
				}
				 				
				// Without a closing brace no token is added and the rest of the line is skipped.
				if (foundclosingbrace) {
					addToken(exprType, line.substring((identifierInsideBraces ? pos+1 : pos), end - (identifierInsideBraces ? 1 : 0)));
				}
				
				/* the character after the closing brace is skipped */
				pos = end + 1;
				
				continue;
			}
			
			if (currentChar == '{') {
				int end = pos + 1;
				while (end < length) {
					if (line.charAt(end++) == '}') {
						break;
					}
				}
				// An unclosed '{' takes the rest of the line as one token.
				addToken(3, line.substring(pos, end));
				/* the character after the closing brace is skipped */
				pos = end + 1;
				continue;
			}

			if (currentChar == '"') { // quoted string
				int end = pos + 1;
				while (end < length) {
					if (line.charAt(end++) == '"') {
						break;
					}
				}

				if (end - pos >= 2) {
					addToken(1, line.substring(pos + 1, end - 1));
					// end is already past the closing quote, so no extra character is skipped
					// here.
					pos = end;
				} else {
					pos = end + 1;
				}
				
				continue;
			}
			if (Character.isJavaIdentifierStart(currentChar)) {
				int end = pos;
				while (end < length) {
					char c = line.charAt(end);
					// Dots and square braces are allowed, so a name like a.b[2] forms one token.
					if (!(Character.isJavaIdentifierPart(c) || c == '.' || c=='[' || c==']'))
						break;
					end++;
				}

				/* its ok if they trim a variable name */
				String nextToken = line.substring(pos, end).trim();
				addToken(1, nextToken);

				pos = end;
				
				continue;
			}

			if (Character.isDigit(currentChar) || currentChar == '-'
					|| currentChar == '+' || currentChar == '.') {
				int end = pos;
				// Stops one before the end so charAt stays in range; the last character is checked
				// below.
				while (end < length - 1 && (Character.isDigit(currentChar)
						|| currentChar == '-' || currentChar == '+'
						|| currentChar == '.')) {
					end++;
					currentChar = line.charAt(end);
				}
				// Backs off trailing non-digits, so "1." gives "1" and "-5 " gives "-5".
				while (end < length && end > pos && !Character.isDigit(line.charAt(end))) {
					end--;
				}
				if (end < length && Character.isDigit(line.charAt(end))) {
					end++;
				}

				/* most likely there will be no spaces anyway */
				String nextToken = line.substring(pos, end);
				// A lone sign or dot gives an empty string and falls through to skip one
				// character.
				if (!nextToken.equals("")) {
					
					float value = 0.0f;
					
					try { 
						// Text that is not a float, such as "1-2", is kept as a token with value
						// 0.
						value = Float.parseFloat(nextToken); 
					} 
					catch(NumberFormatException e) {}
					
					addToken(value, nextToken);
					pos = end;
					continue;
				}
			}
			// Any other character is dropped.
			pos++;
		}
		return tokens;
	}
}
