/*
 * Authorizes saving a classification by handing the whole decision to the write-access check, so
 * only a user holding an OWNER or EDITOR role on the file may save one.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.HasUserWriteAccessOverFileService;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.user.domain.user.model.SecutransferUser;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ContentClassificationValidator {
    private final HasUserWriteAccessOverFileService hasUserWriteAccessOverFileService;

    public boolean isUserAuthorizedToSaveClassification(File file, SecutransferUser user) {
        return hasUserWriteAccessOverFileService.hasWriteAccess(file, user);
    }
}
