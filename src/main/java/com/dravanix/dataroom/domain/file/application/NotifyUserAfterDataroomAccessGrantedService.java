/*
 * Notifies a user who was given access to files, once for each dataroom found for those files, but
 * only in datarooms where the user no longer lacks keys. For each dataroom, the missing-keys check
 * runs with both ids passed as strings. A failed check throws, a true result skips that dataroom,
 * and any other result sends the notification on behalf of the granting user.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.dataroom.model.NotifyUserAfterDataroomAccessGranted;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.missingkeys.application.CheckIfKeysMissingForUserService;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
public class NotifyUserAfterDataroomAccessGrantedService {
  private final CheckIfKeysMissingForUserService checkIfKeysMissingForUserService;
  private final Files files;
  private final NotifyUserAfterDataroomAccessGranted notifyUserAfterDataroomAccessGranted;

  public void notifyUser(
      final SecutransferUserId userWhoGotAccess,
      final SecutransferUserId userWhoGrantedAccess,
      final List<FileId> fileIds
  ) {
    files.findDataroomIdsByFileIds(fileIds).forEach(dataroomId -> {
      Either<FilesError, Boolean> missingKeysCheckResult = checkIfKeysMissingForUserService.checkForUserInDataroom(
          dataroomId.getId().toString(),
          userWhoGotAccess.getId().toString(),
          false);
      if (Result.hasFailed(missingKeysCheckResult)) {
        // The exception message is the failure's error code. Throwing inside forEach stops the
        // remaining datarooms, so datarooms handled earlier may already have been notified.
        throw new IllegalStateException(missingKeysCheckResult.getLeft().getReason().getErrorCode());
      }
      // Because Boolean.TRUE.equals is used, a null success value counts as no missing keys and
      // the notification is sent.
      if(Boolean.TRUE.equals(Result.getSuccess(missingKeysCheckResult))) {
        log.debug("There are still missing keys for user {} in dataroom {}. Therefore no notifications will be sent", userWhoGotAccess, dataroomId);
        return;
      }
      log.debug("There are no missing keys for user {} in dataroom {}. Sending notification...", userWhoGotAccess, dataroomId);
      // The granting user comes first here, then the user who got access, which is the reverse of
      // this method's own parameter order.
      notifyUserAfterDataroomAccessGranted.notifyUser(userWhoGrantedAccess, userWhoGotAccess, dataroomId);
    });
  }
}
