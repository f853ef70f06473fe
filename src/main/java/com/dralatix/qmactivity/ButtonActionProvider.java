package com.dralatix.qmactivity;

/**
 * A host fragment that reacts to a widget's action button (the check-in screen's "Scan QR").
 */
public interface ButtonActionProvider {

    void onButtonClicked();
}
