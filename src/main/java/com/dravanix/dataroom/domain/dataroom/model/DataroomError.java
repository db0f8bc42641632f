/*
 * Contract for dataroom errors: each exposes its DataroomErrorCode reason.
 */
package com.dravanix.dataroom.domain.dataroom.model;

public interface DataroomError {

    DataroomErrorCode getReason();

}
