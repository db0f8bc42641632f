/*
 * Names the argument a validation error refers to.
 */
package com.dravanix.domain.commons.model;

@FunctionalInterface
public interface ArgumentNameCode {

    String getNameCode();
}
