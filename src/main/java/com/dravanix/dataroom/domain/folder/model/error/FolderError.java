/*
 * Contract for folder failures, exposing the folder-specific code as reason.
 */
package com.dravanix.dataroom.domain.folder.model.error;

public interface FolderError {
    
    FolderErrorCode getReason();
    
}
