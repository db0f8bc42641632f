/*
 * Checks a file name against the file name policy. No policy is configured, so no name violates
 * one.
 */
package com.dravanix.user.domain.policy.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class FilenamePolicyChecker {

    /**
     * The pattern of the policy the name violates, if any.
     */
    public Optional<String> findViolatedPattern(SecutransferUserId userId, String name) {
        return Optional.empty();
    }
}
