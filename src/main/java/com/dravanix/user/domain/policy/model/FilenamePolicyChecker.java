/*
 * Checks a file name against the file name policy: the patterns under the config key
 * dravanix.policy.fileNamePatterns (see PolicyPatterns).
 */
package com.dravanix.user.domain.policy.model;

import com.dravanix.config.application.LoadConfig;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class FilenamePolicyChecker {

    public static final ConfigKey FILE_NAME_PATTERNS = ConfigKey.of("dravanix.policy.fileNamePatterns");

    private final LoadConfig loadConfig;

    /**
     * The pattern of the policy the name violates, if any.
     */
    public Optional<String> findViolatedPattern(SecutransferUserId userId, String name) {
        return PolicyPatterns.load(loadConfig, FILE_NAME_PATTERNS).stream()
                .filter(pattern -> pattern.matcher(name).matches())
                .map(Pattern::pattern)
                .findFirst();
    }
}
