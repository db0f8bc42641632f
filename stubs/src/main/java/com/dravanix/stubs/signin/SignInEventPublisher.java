/*
 * Stand-in for the product's sign-in service (not part of this program): announces each successful
 * sign-in as SecuTransferUserLoggedIn, as the product's sign-in does. With HTTP Basic every request
 * signs in anew, so the event comes once per authenticated request.
 */
package com.dravanix.stubs.signin;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.user.domain.user.model.SecuTransferUserLoggedIn;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

@RequiredArgsConstructor
class SignInEventPublisher implements AuthenticationEventPublisher {

    private final SecutransferUsers secutransferUsers;
    private final DomainEventPublisher domainEventPublisher;

    @Override
    public void publishAuthenticationSuccess(Authentication authentication) {
        SecutransferUserEmail.from(authentication.getName())
                .toJavaOptional()
                .flatMap(secutransferUsers::findBy)
                .ifPresent(user -> domainEventPublisher.publish(SecuTransferUserLoggedIn.now(user)));
    }

    @Override
    public void publishAuthenticationFailure(AuthenticationException exception, Authentication authentication) {
        // A failed sign-in announces nothing.
    }
}
