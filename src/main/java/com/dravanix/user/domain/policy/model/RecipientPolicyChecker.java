/*
 * Checks recipients against the recipient policy: an address matching one of the patterns under
 * the config key dravanix.policy.recipientPatterns (see PolicyPatterns) is not allowed.
 */
package com.dravanix.user.domain.policy.model;

import com.dravanix.config.application.LoadConfig;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class RecipientPolicyChecker {

    public static final ConfigKey RECIPIENT_PATTERNS = ConfigKey.of("dravanix.policy.recipientPatterns");

    private final LoadConfig loadConfig;

    /**
     * The recipients the user may not address.
     */
    public Collection<String> findDisallowedRecipients(SecutransferUserId userId, List<String> recipients) {
        final var patterns = PolicyPatterns.load(loadConfig, RECIPIENT_PATTERNS);
        return recipients.stream()
                .filter(recipient -> patterns.stream().anyMatch(pattern -> pattern.matcher(recipient).matches()))
                .toList();
    }
}
