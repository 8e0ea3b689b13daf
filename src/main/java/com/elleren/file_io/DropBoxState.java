package com.elleren.file_io;

/**
 * Whether DropBox has a linked account's file system to work on.
 */
public enum DropBoxState {
    UNAVAILABLE,
    READY
}
