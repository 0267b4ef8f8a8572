/*
 * Server identities with fixed int codes; valueOf maps 0 to GALSANIX and every other int, e.g. 5
 * or -1, to OTHER.
 */
package com.galsanix.roc;

public enum ServerId {
    GALSANIX(0),
    OTHER(1)
    ;
    private int value;

    ServerId(int v) {
        this.value = v;
    }

    public int getValue() {
        return this.value;
    }

    public static ServerId valueOf(int value) {
        switch (value) {
            case 0:
                return GALSANIX;
            default:
                return OTHER;
        }
    }
}
