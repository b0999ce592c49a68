/*
 * Carries a single message count as a BusEvent, passing null to the BusEvent constructor.
 */
package com.solrotra.zcam.utils;

public class MessageCountBusEvent extends BusEvent {
    private int messageCount;

    public MessageCountBusEvent(int messageCount) {
        super(null);
        this.setMessageCount(messageCount);
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
