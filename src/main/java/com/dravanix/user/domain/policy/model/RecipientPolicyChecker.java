/*
 * Checks recipients against the recipient policy. No policy is configured, so every recipient is
 * allowed.
 */
package com.dravanix.user.domain.policy.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RecipientPolicyChecker {

    /**
     * The recipients the user may not address.
     */
    public Collection<String> findDisallowedRecipients(SecutransferUserId userId, List<String> recipients) {
        return List.of();
    }
}
