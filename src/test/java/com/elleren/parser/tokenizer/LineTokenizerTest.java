/*
 * Tests LineTokenizer on single lines. The kinds helper renders each token as its type, a colon
 * and its string value, separated by spaces. The expected strings show that '=', commas and the
 * text after ';' yield no tokens, that the quotes around RPM are dropped, and that a brace
 * expression or a bit range stays whole as a single token.
 */
package com.elleren.parser.tokenizer;

import static org.junit.Assert.assertEquals;

import com.elleren.parser.TokenList;

import org.junit.Test;

public class LineTokenizerTest {

    private static String kinds(TokenList tokens) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            sb.append(tokens.get(i).type).append(':').append(tokens.getStringValue(i)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void entryLineGivesEachFieldByPosition() {
        TokenList t = new LineTokenizer().tokenize("rpm = scalar, U16, 6, \"RPM\", 1.000, -2.5 ; tail");
        assertEquals("1:rpm 1:scalar 1:U16 7:6 1:RPM 7:1.000 7:-2.5", kinds(t));
        // The last token, -2.5, also reads back as a float at index 6.
        assertEquals(-2.5f, t.getFloatValue(6), 0f);
    }

    @Test
    public void bracesSectionsDirectivesAndBitRanges() {
        LineTokenizer tokenizer = new LineTokenizer();
        assertEquals("8:Constants", kinds(tokenizer.tokenize("[Constants]")));
        // The space between # and if is removed, so the directive comes out as #if.
        assertEquals("4:#if 1:CELSIUS", kinds(tokenizer.tokenize("# if CELSIUS")));
        assertEquals("1:coolant 3:{ (clt - 32) * 5 / 9 }",
                kinds(tokenizer.tokenize("coolant = { (clt - 32) * 5 / 9 }")));
        assertEquals("1:engine 1:bits 1:U08 7:11 9:[0:2]",
                kinds(tokenizer.tokenize("engine = bits, U08, 11, [0:2]")));
    }
}
