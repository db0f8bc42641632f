/*
 * Decides, in the domain that owns a file, whether the acting user may register keys of that file
 * for the given users.
 */
package com.dravanix.e2ee.domain.files.application;

import java.util.Set;
import java.util.UUID;

public interface DomainSpecificRegisterUserFileEncryptionKeyAuthorizer {
    boolean isAuthorizedToRegisterUserFileEncryptionKeys(UUID fileId, Set<UUID> forUsers, UUID actingUserId);
}
