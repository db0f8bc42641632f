/*
 * Creates a system-managed, automatically generated user for a partner connection, with its email
 * derived from the partner URL. The user is placed in a fixed, system-managed group that has
 * sender roles. The new user's id is returned as a ConnectionUser.
 */
package com.dravanix.trust_networks.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.user.model.ConnectionUser;
import com.dravanix.trust_networks.domain.user.model.ConnectionUserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CreateConnectionUserService {

    private final CreateUserService createUserService;

    public ConnectionUser createFrom(final PartnerUrl partnerUrl) {
        final var connectionUserEmail = ConnectionUserEmail.from(partnerUrl);

        // The group is named after the same email as the user and is granted ROLE_SENDER and
        // ROLE_SENDER_EXTERNAL. The Either result is unwrapped directly with Result.getSuccess,
        // with no failure branch in this method.
        final var createdUser = Result.getSuccess(
                createUserService.create(CreateUserServiceInput
                        .builder(connectionUserEmail.getEMail(), AccountCreationSource.TRUST_NETWORK)
                        .asSystemManagedUser()
                        .asAutomaticallyGenerated()
                        .group(CreateUserGroupServiceInput
                                .builder(connectionUserEmail.getEMail())
                                .asFixed()
                                .asSystemManagedGroup()
                                .role("ROLE_SENDER")
                                .role("ROLE_SENDER_EXTERNAL")
                                .build()
                        )
                        .build()
                )
        );

        // Unwraps the user service's id into this domain's UserId.
        final var connectionUserId = UserId.from(createdUser.getId().getId());

        return ConnectionUser.from(connectionUserId);
    }

}
