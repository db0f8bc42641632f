/*
 * Immutable folder error holding exactly one FolderErrorCode, built only through the static from
 * factories, which translate generic and authorization codes into folder codes. Lombok's @Value
 * makes the class final, with equality based on reason.
 */
package com.dravanix.dataroom.domain.folder.model.error;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.domain.commons.model.ErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Value
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderDomainError implements FolderError {

    public static FolderDomainError from(FolderErrorCode reason) {
        return new FolderDomainError(reason);
    }

    public static FolderDomainError from(ErrorCode reason) {
        return from(reason, FolderDomainErrorCode.UNKNOWN_ERROR);
    }

    /**
     * Folder codes pass through unchanged. USER_HAS_NO_ACCESS maps to its folder twin, and
     * ACTION_NOT_ALLOWED maps to the caller-chosen code. Anything else, including a null reason,
     * becomes UNKNOWN_ERROR.
     */
    public static FolderDomainError from(ErrorCode reason, FolderErrorCode notAllowedActionReason) {
        if (reason instanceof FolderErrorCode folderErrorCode) {
            return new FolderDomainError(folderErrorCode);
        }
        if (reason instanceof AuthorizationErrorCode authorizationErrorCode) {
            if (authorizationErrorCode == AuthorizationErrorCode.USER_HAS_NO_ACCESS) {
                return from(FolderDomainErrorCode.USER_HAS_NO_ACCESS);
            }
            if (authorizationErrorCode == AuthorizationErrorCode.ACTION_NOT_ALLOWED) {
                return from(notAllowedActionReason);
            }
        }
        return from(FolderDomainErrorCode.UNKNOWN_ERROR);
    }
    
    @NonNull FolderErrorCode reason;
}
