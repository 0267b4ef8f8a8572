/*
 * Buffers up to the 20 most recent messages and tracks whether the buffer has been used.
 */
package com.galsanix.roc.util;

import com.galsanix.roc.model.MessageData;

import java.util.List;

public class RocMessageCache {

    private boolean isUsed;
    /**
     * Once 20 messages are held, each new one drops the oldest.
     */
    private final List<MessageData>
            unhandledMessages = new LatestArrayList<>(20);

    public RocMessageCache() {
        isUsed = false;
    }

    public void addMessage(MessageData data) {
        unhandledMessages.add(data);
    }

    /**
     * Returns the live list itself, so the caller's changes alter the cache.
     */
    public List<MessageData> getUnhandledMessages() {
        return unhandledMessages;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public boolean isUsed() {
        return isUsed;
    }

}
