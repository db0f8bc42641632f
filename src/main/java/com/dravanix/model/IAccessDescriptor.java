/*
 * An access descriptor, known by the id of the item it gives access to.
 */
package com.dravanix.model;

public interface IAccessDescriptor {

    String getAccessibleUuid();
}
