package com.dralatix.qmactivity.codedLists;

/**
 * The check-in input a component accepts: a typed PIN, a scanned QR code, or either.
 */
public enum CodeType {
    PIN_OR_QR,
    QR,
    PIN
}
