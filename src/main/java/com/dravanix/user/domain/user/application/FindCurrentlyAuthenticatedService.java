/*
 * Finds the signed-in user. The name of Spring Security's current authentication is the user's
 * e-mail. When it is not (a partner signed in with a trust-network token), the IUserUuidExtractor
 * beans are asked, in order, for the id of the user the current request acts for.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.authentication.IUserUuidExtractor;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
@RequiredArgsConstructor
public class FindCurrentlyAuthenticatedService {

    private final SecutransferUsers secutransferUsers;
    /**
     * ObjectProvider copes with zero or several extractor beans, and orderedStream gives them in
     * their declared order.
     */
    private final ObjectProvider<IUserUuidExtractor> userUuidExtractors;

    public Optional<SecutransferUser> findCurrentlyAuthenticated() {
        final var authentication = SecurityContextHolder.getContext().getAuthentication();
        // An AnonymousAuthenticationToken reports itself as authenticated, so the instanceof check
        // is needed to turn anonymous requests away.
        if (authentication == null
                || !authentication.isAuthenticated()
                || authentication instanceof AnonymousAuthenticationToken) {
            return Optional.empty();
        }

        // A name that does not parse as an e-mail, or a valid e-mail without a stored user, gives
        // empty here and falls through to the request lookup.
        final var byName = SecutransferUserEmail.from(authentication.getName())
                .toJavaOptional()
                .flatMap(secutransferUsers::findBy);
        if (byName.isPresent()) {
            return byName;
        }
        return findByCurrentRequest();
    }

    /**
     * An empty result becomes AuthenticationCredentialsNotFoundException, so callers of this
     * method never receive null.
     */
    public SecutransferUser findCurrentlyAuthenticatedOrThrowException() {
        return findCurrentlyAuthenticated()
                .orElseThrow(() -> new AuthenticationCredentialsNotFoundException("No signed-in user"));
    }

    private Optional<SecutransferUser> findByCurrentRequest() {
        // Outside a servlet request, for example on a thread with no bound request, there is no
        // request to inspect and the result is empty.
        if (!(RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes)) {
            return Optional.empty();
        }
        // The stream is lazy and findFirst stops at the first extractor that yields a UUID, so
        // later extractors are not asked. If that UUID is not a valid id or has no user, the
        // result is empty and no other extractor is tried.
        return userUuidExtractors.orderedStream()
                .map(extractor -> extractor.extractUserUuidFromRequest(attributes.getRequest()))
                .flatMap(Optional::stream)
                .findFirst()
                .flatMap(uuid -> SecutransferUserId.from(uuid).toJavaOptional())
                .flatMap(secutransferUsers::findBy);
    }
}
