/*
 * Answers an authenticated user's request for their IEE rule configuration, with conditional-GET
 * support. The version is read from the version holder first and quoted into an ETag. If the
 * request's If-None-Match matches it, the call returns 304 without resolving the user or the
 * configuration. Otherwise the current user is resolved and the configuration service supplies
 * their configuration, giving 200. The call gives 404 when the user has no configuration and 401
 * when no user is found. Every response except 401 carries the ETag and exposes it to cross-origin
 * scripts.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller;

import com.dravanix.secumails.domain.iee_config.IEEConfigurationVersionHolder;
import com.dravanix.secumails.domain.iee_config.application.IEEConfigService;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.RuleConfigurationDTO;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.headers.Header;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.ResponseEntity.BodyBuilder;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

/**
 * Serves the current user's IEE rule configuration.
 */
@RestController
@RequestMapping(IEECurrentUserConfigurationController.BASE_PATH_PREFIX)
@Tag(name = "IEE Configuration", description = "IEE user configuration API")
@RequiredArgsConstructor
public class IEECurrentUserConfigurationController {

    /**
     * This is the same prefix IEEProfileController uses, so the current-user path sits beside the
     * admin profile paths.
     */
    static final String BASE_PATH_PREFIX = "/api/2/config/iee";


    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final IEEConfigService ieeConfigService;
    /**
     * This supplies the version used as the ETag, and IEEConfigVersionRefreshListener refreshes it
     * on group membership or rank changes.
     */
    private final IEEConfigurationVersionHolder ieeConfigurationVersionHolder;

    @GetMapping("/configuration")
    @Operation(operationId = "getIeeCurrentUserConfiguration",
            summary = "Get the IEE configuration for the current user",
            description = "The response carries an ETag derived from the tenant-wide configuration " +
                    "version, so a conditional request is answered with 304 whenever no profile " +
                    "anywhere has changed.")
    @PreAuthorize("isAuthenticated()")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "The user's IEE rule configuration.",
                    headers = @Header(name = HttpHeaders.ETAG,
                            description = "Current IEE configuration version.",
                            schema = @Schema(type = "string"))),
            @ApiResponse(responseCode = "304",
                    description = "The configuration has not changed since the version in If-None-Match.",
                    content = @Content),
            @ApiResponse(responseCode = "401", description = "No authenticated user.", content = @Content),
            @ApiResponse(responseCode = "404", description = "No IEE profile is assigned to this user. " +
                    "This is an ordinary outcome, not an error — the caller has no IEE rules to apply.",
                    content = @Content)
    })
    public ResponseEntity<RuleConfigurationDTO> getCurrentUserConfiguration(WebRequest request) {
        // The version is read once per request, so the 304 check and the ETag on the 200 or 404
        // response always use the same value.
        String currentVersion = ieeConfigurationVersionHolder.getCurrentVersionAsString();

        String etag = toEtag(currentVersion);
        // The bare version is passed in, and Spring's WebRequest quotes an unquoted tag before
        // comparing it with If-None-Match. For example, version 7 matches a client header of "7".
        if (request.checkNotModified(currentVersion)) {
            // This returns before any user or configuration lookup. Because the version is shared
            // rather than per user, a 304 only means the shared version is unchanged.
            return responseWithEtag(etag, HttpStatus.NOT_MODIFIED).build();
        }

        // There are two nested optionals. An empty outer one means no authenticated user and gives
        // 401 with no ETag. An empty inner one means no configuration for that user and gives 404,
        // which still carries the ETag, so a later conditional request can get 304.
        return findCurrentlyAuthenticatedService.findCurrentlyAuthenticated()
                .map(user -> ieeConfigService.getConfigurationsForUser(user)
                        .map(rc -> responseWithEtag(etag, HttpStatus.OK).body(rc))
                        .orElseGet(() -> responseWithEtag(etag, HttpStatus.NOT_FOUND).build()))
                .orElseGet(() -> ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
    }

    /**
     * Builds a response carrying the given ETag and exposes that header to cross-origin clients
     * via {@code Access-Control-Expose-Headers}.
     */
    private BodyBuilder responseWithEtag(String eTag, HttpStatus status) {
        return ResponseEntity.status(status)
                .eTag(eTag)
                .header(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, HttpHeaders.ETAG);
    }

    private String toEtag(String version) {
        // This wraps the version in double quotes as an HTTP entity tag requires. For example,
        // version 42 becomes "42".
        return "\"" + version + "\"";
    }
}
