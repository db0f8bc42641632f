package com.dravanix.e2ee.domain.files.application;

import java.util.Set;
import java.util.UUID;

/** Port to the part owning a file: may the acting user register keys of the file for these users. */
public interface DomainSpecificRegisterUserFileEncryptionKeyAuthorizer {
  boolean isAuthorizedToRegisterUserFileEncryptionKeys(UUID fileId, Set<UUID> forUsers, UUID actingUserId);
}
