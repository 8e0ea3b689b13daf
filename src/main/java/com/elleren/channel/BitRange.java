package com.elleren.channel;

/**
 * The mask holds ones from bitLow to bitHigh inclusive, as set by parseBitRange.
 */
final class BitRange {


    /**
     * Additional byte offset to the bit field.
     */
    int byteOffset;

    /**
     * The low bit number of the range.
     */
    int bitLow;

    /**
     * The high bit number for the range.
     */
    int bitHigh;

    /**
     * The mask used to extract the specific bits.
     */
    int mask;

}
