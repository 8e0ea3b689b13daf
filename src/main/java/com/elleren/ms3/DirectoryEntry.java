package com.elleren.ms3;

/**
 * One 32-byte directory entry of the card, as parseDirectory reads it.
 */
final class DirectoryEntry {

    String name;
    boolean readOnly;
    long size;
    long startSector;
}
