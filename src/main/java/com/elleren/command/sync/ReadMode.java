/*
 * Two read modes, CRC and READ, with no fields or behaviour.
 */
package com.elleren.command.sync;

enum ReadMode {
    CRC, READ
}
