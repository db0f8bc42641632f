/*
 * Common error contract that exposes the code explaining a user group failure.
 */
package com.dravanix.secumails.domain.usergroup.model.error;

public interface UserGroupError {
    UserGroupErrorCode getReason();
}
