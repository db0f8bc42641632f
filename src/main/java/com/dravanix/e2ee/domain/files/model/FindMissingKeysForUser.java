package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Set;

/** Port of the key store: the keys of the given files that a user still lacks. */
public interface FindMissingKeysForUser {
  List<UserFileEncryptedKey> resolve(SecutransferUser loggedInUser, SecutransferUserId userId, Set<FileId> fileIds);
}
