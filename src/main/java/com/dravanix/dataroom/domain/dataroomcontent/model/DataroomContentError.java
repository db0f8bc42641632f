/*
 * Contract that every content error follows: it exposes the code explaining why the operation
 * failed.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

public interface DataroomContentError {
    DataroomContentErrorCode getReason();
}
