/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

/**
 * Message type codes.
 */
public final class MessageConstV2 {
    public static final int TYPE_REPORT = 10;
    public static final int TYPE_REQUEST = 20;
    public static final int TYPE_RESPONSE = 21;

    private MessageConstV2() {
    }
}
