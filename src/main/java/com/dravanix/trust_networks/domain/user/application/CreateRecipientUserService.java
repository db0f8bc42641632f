/*
 * Creates an automatically generated recipient account for an address and assigns it to existing
 * groups by id. The outcome is reported as one of three RecipientCreationResult values rather than
 * as an error.
 */
package com.dravanix.trust_networks.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.user.application.dto.RecipientCreationResult;
import com.dravanix.user.domain.group.application.dto.AssignUserGroupServiceInput;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserDomainErrorCode;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CreateRecipientUserService {

    private final CreateUserService createUserService;

    public RecipientCreationResult createFrom(final String recipientAddress,
                                              final List<UUID> groupIds) {
        // Each raw group id becomes an assignment input. An empty list gives an account with no
        // groups.
        final var groups = groupIds
                .stream()
                .map(groupIdRaw -> AssignUserGroupServiceInput
                        .builder()
                        .uuid(groupIdRaw)
                        .build()
                )
                .toList();

        // Unlike peer and connection users, this account is not system-managed and gets no group
        // of its own.
        final var creationResult = createUserService.create(CreateUserServiceInput
                .builder(recipientAddress, AccountCreationSource.SECUMAIL_RECIPIENT)
                .asAutomaticallyGenerated()
                .groups(groups)
                .build()
        );

        if (Result.hasFailed(creationResult)) {
            // Only USER_ALREADY_EXISTS is told apart. Every other reason, including codes of other
            // ErrorCode types, maps to COULD_NOT_CREATE_RECIPIENT.
            return switch (Result.getFailure(creationResult).getReason()) {
                case SecutransferUserDomainErrorCode.USER_ALREADY_EXISTS ->
                        RecipientCreationResult.RECIPIENT_ALREADY_EXISTS;
                default -> RecipientCreationResult.COULD_NOT_CREATE_RECIPIENT;
            };
        }

        return RecipientCreationResult.RECIPIENT_CREATED;
    }

}
