package com.quabelor.xmobile.mydevices;

/**
 * Days of the week as a device timeframe lists them (TimeFrame.days).
 */
public enum Days {
    MONDAY("MO"),
    TUESDAY("TU"),
    WEDNESDAY("WE"),
    THURSDAY("TH"),
    FRIDAY("FR"),
    SATURDAY("SA"),
    SUNDAY("SU");

    private final String value;

    Days(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
