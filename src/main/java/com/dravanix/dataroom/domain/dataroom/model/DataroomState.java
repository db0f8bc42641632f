/*
 * Two lifecycle states a dataroom can be in: AVAILABLE or DELETED.
 */
package com.dravanix.dataroom.domain.dataroom.model;

public enum DataroomState {

    AVAILABLE, DELETED

}
