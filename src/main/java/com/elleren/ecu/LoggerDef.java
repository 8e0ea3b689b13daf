package com.elleren.ecu;

/**
 * A logger tab of the definition.
 */
public final class LoggerDef {
}
