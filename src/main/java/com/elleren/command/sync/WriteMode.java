/*
 * Two write modes, CRC and WRITE, with no fields or behaviour.
 */
package com.elleren.command.sync;

enum WriteMode {
    CRC, WRITE
}
