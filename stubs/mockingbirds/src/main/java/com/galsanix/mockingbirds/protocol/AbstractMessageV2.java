/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

/**
 * Base of generated message classes.
 */
public abstract class AbstractMessageV2 implements IMessageV2 {
}
