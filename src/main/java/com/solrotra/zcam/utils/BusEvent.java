package com.solrotra.zcam.utils;

/**
 * Base of the events posted on AppBus; it carries an optional payload.
 */
public class BusEvent {
    protected Object data;

    public BusEvent(Object data) {
        this.data = data;
    }
}
