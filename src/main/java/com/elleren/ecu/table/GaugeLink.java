package com.elleren.ecu.table;

/**
 * Links a table or curve of the definition to the gauges shown beside it.
 */
public final class GaugeLink {
}
