/*
 * Decides whether a file name is disallowed for a given user by asking the injected policy checker
 * for a violated pattern. Any match counts as blacklisted, whichever pattern it is.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.policy.model.FilenamePolicyChecker;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FileNameBlacklist {
    private final FilenamePolicyChecker filenamePolicyChecker;

    public boolean isBlacklisted(FileSystemCompatibleName name, SecutransferUserId userId) {
        return filenamePolicyChecker.findViolatedPattern(userId, name.getName()).isPresent();
    }
}
