/*
 * Returns the configuration that applies to the calling user, chosen through that user's groups,
 * with HTTP caching keyed on a global configuration version. A request first refuses a missing or
 * anonymous user. It then answers 304 when the client already holds the current version. Otherwise
 * it orders the user's groups by rank and returns the configurations of the first profile that
 * contains one of them. Every 200 and 304 response carries the quoted version as its ETag.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller;

import com.dravanix.secumails.domain.o365_config.O365ConfigurationVersionHolder;
import com.dravanix.secumails.domain.o365_config.application.O365ConfigService;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ConfigurationDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.error.ProfileResultHandler;
import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

import static java.util.Comparator.comparingInt;
import static org.springframework.http.HttpStatus.NOT_MODIFIED;
import static org.springframework.http.HttpStatus.OK;
import static org.springframework.http.HttpStatus.UNAUTHORIZED;
import static org.springframework.http.ResponseEntity.status;

@RestController
@RequestMapping(CurrentUserConfigurationController.BASE_PATH_PREFIX)
@RequiredArgsConstructor
@Tag(name = "OTL User Configuration", description = "OTL user configuration API")
public class CurrentUserConfigurationController {
    static final String BASE_PATH_PREFIX = "/api/2/config/otl";
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final O365ConfigService o365ConfigService;
    private final O365ConfigurationVersionHolder o365ConfigurationVersionHolder;
    private final SecutransferUsers secutransferUsers;

    @GetMapping("/configuration")
    @Operation(operationId = "getOtlCurrentUserConfiguration", summary = "Get the configuration for the current user")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<List<ConfigurationDTO>> getCurrentUserConfiguration(WebRequest request) {
        var currentUserOptional = findCurrentlyAuthenticatedService.findCurrentlyAuthenticated();
        // The application's anonymous user is matched by id and refused with 401. This runs before
        // the cache check, so such callers never receive a 304.
        if (currentUserOptional.isEmpty() || isAnonymousUser(currentUserOptional.get())) {
            return status(UNAUTHORIZED).build();
        }

        String configurationVersion = o365ConfigurationVersionHolder.getCurrentVersionAsString();
        String eTagValue = toEtag(configurationVersion);
        // Spring is handed the unquoted version to compare with the request's If-None-Match. No
        // user data goes into the tag, so one version bump invalidates every user's cached copy at
        // once.
        if (request.checkNotModified(configurationVersion)) {
            return responseWithEtag(eTagValue, NOT_MODIFIED).build();
        }

        // Groups are ordered by ascending numeric rank, so with ranks 3 and 1 the rank-1 group is
        // tried first.
        List<SecutransferUserGroup> usersMostPrioritizedUserGroup = currentUserOptional.get().getGroups().stream()
                .sorted(comparingInt(rank -> rank.getRank().getRank()))
                .toList();

        var profiles = o365ConfigService.listProfiles().stream()
                .map(ProfileResultHandler::handleProfileResult)
                .toList();
        // For each group in that order, the first profile listing a group with the same inner id
        // wins. Ids are compared by their unwrapped values, not by the wrapper objects.
        for(SecutransferUserGroup group : usersMostPrioritizedUserGroup) {
            var profileWithMatchingGroup = profiles.stream()
                    .filter(profile -> profile.getUserGroups().stream()
                            .anyMatch(userGroup -> userGroup.getId().getId().equals(group.getId().getId())))
                    .findFirst();
            if (profileWithMatchingGroup.isPresent()) {
                var configuration = o365ConfigService.toConfigurationDTOs(profileWithMatchingGroup.get());
                return responseWithEtag(eTagValue, OK).body(configuration);
            }
        }

        // A user whose groups appear in no profile still gets 200, an empty list and the ETag, not
        // 404.
        return responseWithEtag(eTagValue, OK).body(List.of());
    }

    private boolean isAnonymousUser(SecutransferUser user) {
        return user.getId().equals(secutransferUsers.findAnonymous().getId());
    }

    private ResponseEntity.BodyBuilder responseWithEtag(final String eTag, final HttpStatus status) {
        // Browsers hide the ETag from cross-origin scripts unless it is listed in this header.
        return status(status).eTag(eTag)
                .header("Access-Control-Expose-Headers", "ETag");
    }

    private String toEtag(String version) {
        // Entity tags must be quoted, so version 7 becomes "7".
        return "\"" + version + "\"";
    }
}
