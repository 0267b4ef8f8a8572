/*
 * Checked exception with a message, thrown when loading or applying configuration gives up.
 */
package com.galsanix.roc.config;

public class ConfigFailedException extends Exception{
    public ConfigFailedException(String detailMessage) {
        super(detailMessage);
    }
}
