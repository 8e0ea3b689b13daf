/*
 * Turns a definition's expression text into an ExpressionNode tree by recursive descent. compile
 * sets the shared cursor fields, then ternary calls binary once for each precedence level of
 * LEVELS, which bottoms out in unary and primary; each step advances pos past the text it
 * consumed. Names become Name nodes resolved through OutputRegistry, function calls become Call
 * nodes that hand their argument node to a ValueBinding, and literals become Constant nodes.
 * Nothing is computed while parsing: each evaluate call on the returned root walks the tree again
 * in float arithmetic.
 */
package com.elleren.binding;

import com.elleren.channel.Channel;
import com.elleren.channel.ChannelBase;
import com.elleren.channel.ComputedVariable;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.lookup.OutputRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Compiles definition expressions into a tree of nodes evaluated as float. It knows numbers
 * (decimal or 0x hex), names (resolved through the definition, optionally indexed as name[i] or
 * name[i][j]), the channel functions, parentheses, unary - + ! ~, * / %, + -, << >>,
 * < <= > >=, == !=, &, ^, |, &&, || and the ternary ?:, with C precedence. Comparisons and
 * logical operators give 1 or 0; bitwise operators work on the integer parts.
 */
public final class ExpressionCompiler {
    /**
     * Functions of a byte offset (a constant's value): the value, scale, translate and type
     * minimum of the realtime channel at that offset.
     */
    private static final Map<String, ValueBinding> FUNCTIONS = new HashMap<String, ValueBinding>();

    static {
        // Keys are matched case-sensitively against the text before '('; an unlisted name makes
        // primary throw "unknown function".
        FUNCTIONS.put("channelValue", new ChannelValueBinding());
        FUNCTIONS.put("channelScale", new ChannelScaleBinding());
        FUNCTIONS.put("channelTranslate", new ChannelTranslateBinding());
        FUNCTIONS.put("channelTypeMin", new ChannelTypeMinBinding());
    }

    /**
     * Cursor state shared by all parse methods. compile overwrites it, so one compiler instance
     * serves one compile at a time, and the built nodes keep only ecu and owner.
     */
    private String text;
    private int pos;
    private EcuConfig ecu;
    private ComputedVariable owner;

    /**
     * Surrounding braces are dropped. Names are resolved now, and owner (may be null) is
     * subscribed to each of them. A name not
     * found yet is looked up again on the first evaluation. Throws IllegalArgumentException when
     * the text is not a valid expression.
     */
    public ExpressionNode compile(String expression, EcuConfig ecu, ComputedVariable owner) {
        // Braces are stripped only when both ends have them: "{a+1}" becomes "a+1", while "{a+1"
        // is kept as it is and fails on the '{'.
        String trimmed = expression.trim();
        this.text = trimmed.startsWith("{") && trimmed.endsWith("}")
                ? trimmed.substring(1, trimmed.length() - 1) : trimmed;
        this.pos = 0;
        this.ecu = ecu;
        this.owner = owner;
        ExpressionNode node = ternary();
        skipSpaces();
        // Leftover text is an error: for "a+b)" the parse stops before ')', and the message reads
        // unexpected ')' at 3 in "a+b)".
        if (pos < text.length()) {
            throw error("unexpected '" + text.charAt(pos) + "'");
        }
        return node;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos + " in \"" + text + "\"");
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Consumes op when it comes next, but not when it is the start of a longer operator given in
     * notBefore (so "<" does not take the first half of "<<" or "<=").
     */
    private boolean take(String op, String notBefore) {
        skipSpaces();
        if (!text.startsWith(op, pos)) {
            return false;
        }
        // The check looks one character past op: take("<", "<=") on "a<<b" at pos 1 sees '<' at 2
        // and returns false, with pos moved only past any spaces.
        int end = pos + op.length();
        if (end < text.length() && notBefore.indexOf(text.charAt(end)) >= 0) {
            return false;
        }
        pos = end;
        return true;
    }

    private ExpressionNode ternary() {
        // The condition is a full binary expression, and both branches recurse into ternary, so
        // "a?b:c?d:e" groups as a?b:(c?d:e).
        ExpressionNode condition = binary(0);
        if (!take("?", "")) {
            return condition;
        }
        ExpressionNode whenTrue = ternary();
        if (!take(":", "")) {
            throw error("':' expected");
        }
        ExpressionNode whenFalse = ternary();
        return new Conditional(condition, whenTrue, whenFalse);
    }

    /**
     * Operators by level, lowest precedence first; each entry is the operator and the characters
     * that must not follow it.
     */
    private static final String[][][] LEVELS = {
            {{"||", ""}},
            {{"&&", ""}},
            {{"|", "|"}},
            {{"^", ""}},
            {{"&", "&"}},
            {{"==", ""}, {"!=", ""}},
            {{"<=", ""}, {">=", ""}, {"<", "<="}, {">", ">="}},
            {{"<<", ""}, {">>", ""}},
            {{"+", ""}, {"-", ""}},
            {{"*", ""}, {"/", ""}, {"%", ""}},
    };

    private ExpressionNode binary(int level) {
        // Index LEVELS.length is past the tightest level, so the operands come from unary.
        if (level == LEVELS.length) {
            return unary();
        }
        // The loop folds operators leftwards, so "8-3-2" becomes (8-3)-2 = 3 rather than 8-(3-2) =
        // 7.
        ExpressionNode left = binary(level + 1);
        boolean found = true;
        while (found) {
            found = false;
            for (String[] op : LEVELS[level]) {
                // Within a level the first matching entry wins; the notBefore strings keep "|" and
                // "&" from taking half of "||" and "&&", which belong to lower levels.
                if (take(op[0], op[1])) {
                    left = new Binary(op[0], left, binary(level + 1));
                    found = true;
                    break;
                }
            }
        }
        return left;
    }

    /**
     * Prefix operators nest right to left, so "-!x" is -(!x). Unary plus adds no node, and '!' is
     * refused before '=' so that "!=" is left to the equality level.
     */
    private ExpressionNode unary() {
        if (take("-", "")) {
            return new Unary('-', unary());
        }
        if (take("+", "")) {
            return unary();
        }
        if (take("!", "=")) {
            return new Unary('!', unary());
        }
        if (take("~", "")) {
            return new Unary('~', unary());
        }
        return primary();
    }

    private ExpressionNode primary() {
        skipSpaces();
        if (pos >= text.length()) {
            throw error("value expected");
        }
        char c = text.charAt(pos);
        // A parenthesised group restarts at ternary, so any expression, including ?:, fits inside.
        if (c == '(') {
            pos++;
            ExpressionNode inner = ternary();
            if (!take(")", "")) {
                throw error("')' expected");
            }
            return inner;
        }
        // A leading '.' also starts a number, so ".5" parses as 0.5.
        if (Character.isDigit(c) || c == '.') {
            return number();
        }
        if (Character.isLetter(c) || c == '_') {
            // Names may contain letters, digits, '_' and '.', so "a.b2" is a single name.
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
                    || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
                pos++;
            }
            String name = text.substring(start, pos);
            // A '(' after the name, even after spaces, makes it a function call.
            if (take("(", "")) {
                ValueBinding function = FUNCTIONS.get(name);
                if (function == null) {
                    throw error("unknown function " + name);
                }
                ExpressionNode argument = ternary();
                if (!take(")", "")) {
                    throw error("')' expected");
                }
                return new Call(function, argument, ecu);
            }
            // Otherwise the name is a value, resolved now; a first index becomes x and a second
            // becomes y, as in tbl[i][j].
            Name node = new Name(name, ecu, owner);
            if (take("[", "")) {
                node.x = ternary();
                if (!take("]", "")) {
                    throw error("']' expected");
                }
                if (take("[", "")) {
                    node.y = ternary();
                    if (!take("]", "")) {
                        throw error("']' expected");
                    }
                }
            }
            return node;
        }
        throw error("unexpected '" + c + "'");
    }

    private ExpressionNode number() {
        int start = pos;
        // Hex digits are read as a long and widened to float, which rounds values above 2^24:
        // 0x1000001 (16777217) becomes 16777216.
        if (text.startsWith("0x", pos) || text.startsWith("0X", pos)) {
            pos += 2;
            while (pos < text.length() && Character.digit(text.charAt(pos), 16) >= 0) {
                pos++;
            }
            return new Constant(Long.parseLong(text.substring(start + 2, pos), 16));
        }
        // Decimal literals take only digits and dots: "1.2.3" fails as "bad number", and "1e5"
        // stops at 'e', which compile then rejects as unexpected.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        try {
            return new Constant(Float.parseFloat(text.substring(start, pos)));
        } catch (NumberFormatException e) {
            throw error("bad number");
        }
    }

    static final class Constant extends ExpressionNode {
        final float value;

        Constant(float value) {
            this.value = value;
        }

        @Override
        public float evaluate() {
            return value;
        }
    }

    /**
     * The name is resolved in the constructor and, if that gave null, once more on the first
     * getChannel; after that a null stays null.
     */
    private static final class Name extends ExpressionNode {
        private final String name;
        private final EcuConfig ecu;
        private final ComputedVariable owner;
        private ChannelBase channel;
        private boolean retried;
        /**
         * Index expressions that primary sets after construction; both are null when the name has
         * no brackets.
         */
        ExpressionNode x;
        ExpressionNode y;

        Name(String name, EcuConfig ecu, ComputedVariable owner) {
            this.name = name;
            this.ecu = ecu;
            this.owner = owner;
            this.channel = OutputRegistry.resolveOutput(name, owner, ecu);
        }

        @Override
        ChannelBase getChannel() {
            if (channel == null && !retried) {
                // A name defined later in the definition is found once the whole file is read.
                retried = true;
                channel = OutputRegistry.resolveOutput(name, owner, ecu);
            }
            return channel;
        }

        @Override
        public float evaluate() {
            ChannelBase resolved = getChannel();
            // Anything that is not a Channel, including a name that never resolved, reads as 0.
            if (!(resolved instanceof Channel)) {
                return 0f;
            }
            if (x == null) {
                return ((Channel) resolved).getValue();
            }
            // Indices are truncated toward zero and y defaults to 0, so tbl[2.9] reads valueAt(2,
            // 0).
            return ((Channel) resolved).valueAt((int) x.evaluate(), y == null ? 0 : (int) y.evaluate());
        }
    }

    private static final class Call extends ExpressionNode {
        private final ValueBinding function;
        private final ExpressionNode argument;
        private final EcuConfig ecu;

        Call(ValueBinding function, ExpressionNode argument, EcuConfig ecu) {
            this.function = function;
            this.argument = argument;
            this.ecu = ecu;
        }

        @Override
        public float evaluate() {
            // The argument goes to the binding unevaluated, and bindings read its getChannel,
            // which only Name nodes override: channelValue(x) can find a channel, but
            // channelValue(x+1) yields 0.
            EvaluationState state = new EvaluationState(argument);
            function.apply(state, ecu);
            return state.getResult();
        }
    }

    private static final class Unary extends ExpressionNode {
        private final char op;
        private final ExpressionNode operand;

        Unary(char op, ExpressionNode operand) {
            this.op = op;
            this.operand = operand;
        }

        @Override
        public float evaluate() {
            float v = operand.evaluate();
            switch (op) {
                case '-':
                    return -v;
                case '!':
                    // Logical not maps 0 to 1 and any other value, NaN included, to 0.
                    return v == 0 ? 1 : 0;
                default:
                    // The remaining operator is '~': the value is truncated to long and
                    // complemented, so ~5.7 gives ~5 = -6.
                    return ~(long) v;
            }
        }
    }

    private static final class Binary extends ExpressionNode {
        private final String op;
        private final ExpressionNode left;
        private final ExpressionNode right;

        Binary(String op, ExpressionNode left, ExpressionNode right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        public float evaluate() {
            // Only && and || may skip the right side; every other operator evaluates both sides,
            // left first.
            float a = left.evaluate();
            // The logical operators skip the right side when the left decides.
            if (op.equals("&&")) {
                return a != 0 && right.evaluate() != 0 ? 1 : 0;
            }
            if (op.equals("||")) {
                return a != 0 || right.evaluate() != 0 ? 1 : 0;
            }
            float b = right.evaluate();
            switch (op) {
                case "+": return a + b;
                case "-": return a - b;
                case "*": return a * b;
                // Float division does not throw: 1/0 gives Infinity and 0/0 gives NaN.
                case "/": return a / b;
                case "%": return a % b;
                case "<": return a < b ? 1 : 0;
                case "<=": return a <= b ? 1 : 0;
                case ">": return a > b ? 1 : 0;
                case ">=": return a >= b ? 1 : 0;
                case "==": return a == b ? 1 : 0;
                case "!=": return a != b ? 1 : 0;
                // Bitwise operators truncate both sides to long first: 5.7 & 3 is 5 & 3 = 1.
                case "&": return (long) a & (long) b;
                case "|": return (long) a | (long) b;
                case "^": return (long) a ^ (long) b;
                // Java uses only the low six bits of a long shift distance, so 1 << 64 gives 1;
                // the default branch is ">>", which keeps the sign.
                case "<<": return (long) a << (long) b;
                default: return (long) a >> (long) b;
            }
        }
    }

    private static final class Conditional extends ExpressionNode {
        private final ExpressionNode condition;
        private final ExpressionNode whenTrue;
        private final ExpressionNode whenFalse;

        Conditional(ExpressionNode condition, ExpressionNode whenTrue, ExpressionNode whenFalse) {
            this.condition = condition;
            this.whenTrue = whenTrue;
            this.whenFalse = whenFalse;
        }

        @Override
        public float evaluate() {
            // Only the chosen branch is evaluated.
            return condition.evaluate() != 0 ? whenTrue.evaluate() : whenFalse.evaluate();
        }
    }
}
