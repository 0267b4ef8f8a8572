/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a message class with its type and sub type codes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageType {
    int type();

    int subType();
}
