/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

/**
 * A typed message: a class with @MessageType whose @MessageKey fields are its values.
 */
public interface IMessageV2 {
}
