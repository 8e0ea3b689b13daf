/*
 * Names the fields of a gauge entry, each with a numeric code. The codes do not follow declaration
 * order; for example, the danger lower bound is 6 and the warning bounds are 7 and 8. Read codes
 * with getCode, not ordinal().
 */
package com.elleren;

public enum IniGaugeField {
    INI_GAUGE_NAME(0),
    INI_GAUGE_VAR(1),
    INI_GAUGE_TITLE(2),
    INI_GAUGE_UNITS(3),
    INI_GAUGE_RANGE_LOWER(4),
    INI_GAUGE_RANGE_UPPER(5),
    INI_GAUGE_WARNING_LOWER(7),
    INI_GAUGE_WARNING_UPPER(8),
    INI_GAUGE_DANGER_LOWER(6),
    INI_GAUGE_DANGER_UPPER(9);

    private int code;

    IniGaugeField(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
