package com.elleren.datalog;

/**
 * One channel of a .mdl header as BinaryLogger reads it: its type and width, its offset in a
 * record, its names and its min/max.
 */
final class ChannelEntry {
    boolean isFloat;
    boolean isDouble;
    int size;
    int offset;
    String shortName = "";
    String longName = "";
    float min;
    float max;
}
