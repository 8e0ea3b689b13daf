package com.elleren.ecu;

/**
 * A rule of the definition.
 */
public final class Rule {
}
