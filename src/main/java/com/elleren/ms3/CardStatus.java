package com.elleren.ms3;

/**
 * The card's status block, as readStatus reads it.
 */
final class CardStatus {

    byte statusFlags;
    byte errorCode;
    int sectorSize;
    long maxBlocks;
    int maxRoots;
    long directoryStart;
}
