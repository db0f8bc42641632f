/*
 * Marker subtype of FileActivityEvent that declares no members of its own.
 */
package com.dravanix.dataroom.domain.file.model;

public interface SystemFileActivityEvent extends FileActivityEvent {
}
