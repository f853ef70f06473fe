package com.dralatix.core.pattern.observer;

/**
 * A screen part that acts on messages sent to it by number (for example the gallery's save and
 * share), with a piece of data such as an object id.
 */
public interface QMObservableContainer {

    /**
     * Returns true when the message was handled.
     */
    boolean handleObserverMessage(int message, String data);
}
