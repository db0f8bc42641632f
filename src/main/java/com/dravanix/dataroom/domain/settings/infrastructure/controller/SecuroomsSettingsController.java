/*
 * REST endpoints under /api/dataroom/v1/settings for reading and replacing the SecuRooms settings.
 * Reads go straight to SecuroomsSettingsService and are rendered as a SecuroomsSettingsResponse.
 * Writes run in a fixed order: SettingsRequestMapper turns the validated request into a
 * SecuroomsSettingsDto and fills in trash bin defaults, the caller is resolved from the security
 * context, and the service's Either result is then either unwrapped into the response or turned
 * into an exception. Any of the three listed roles may read, but only the admin and root roles may
 * write.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller;

import static com.dravanix.dataroom.domain.settings.infrastructure.controller.response.SecuroomsSettingsResponse.fromSecuroomsSettings;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.dravanix.dataroom.domain.settings.application.SecuroomsSettingsService;
import com.dravanix.dataroom.domain.settings.infrastructure.controller.request.SecuroomsSettingsRequest;
import com.dravanix.dataroom.domain.settings.infrastructure.controller.request.SettingsRequestMapper;
import com.dravanix.dataroom.domain.settings.infrastructure.controller.response.SecuroomsSettingsResponse;
import com.dravanix.dataroom.domain.settings.model.SecuroomsSettings;
import com.dravanix.dataroom.domain.settings.model.errors.SecuroomsSettingsError;
import com.dravanix.dataroom.domain.settings.shared.SecuroomsSettingsDto;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/dataroom/v1/settings")
@RequiredArgsConstructor
@Tag(name = "Securoom settings", description = "API for managing SecuRoom settings")
public class SecuroomsSettingsController {

    private final SecuroomsSettingsService securoomsSettingsService;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final SettingsRequestMapper settingsRequestMapper;

    @Operation(summary = "Returns SecuRooms settings", description = "Returns SecuRooms settings")
    @ApiResponse(
            responseCode = "200",
            description = "Returns SecuRooms settings"
    )
    @GetMapping(produces = APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT', 'ROLE_SECUROOMS_USER')")
    public ResponseEntity<SecuroomsSettingsResponse> getSecuroomsSettings() {
        // Always answers 200 when the service call returns normally; this method has no error
        // branch.
        return ResponseEntity.ok(fromSecuroomsSettings(securoomsSettingsService.getSecuroomsSettings()));
    }

    @Operation(summary = "Stores SecuRooms settings", description = "Stores SecuRooms settings")
    @ApiResponse(
            responseCode = "200",
            description = "Stores SecuRooms settings"
    )
    @PostMapping(consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
    public ResponseEntity<SecuroomsSettingsResponse> saveSecuroomsSettings(
            @Valid @RequestBody SecuroomsSettingsRequest securoomsSettingsRequest) {
        // @Valid has already rejected a missing section or any period below 1, so the mapper reads
        // the three sections without null checks.
        final SecuroomsSettingsDto dto = settingsRequestMapper.mapToSecuroomsSettings(securoomsSettingsRequest);
        // Throws when no user is authenticated, so the update never runs without a user.
        SecutransferUser user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        final Either<SecuroomsSettingsError, SecuroomsSettings> result = securoomsSettingsService.update(dto, user);
        // A Left carries a SecuroomsSettingsError whose name goes into the IllegalStateException
        // message, so a failed update surfaces as an exception rather than as a response built
        // here.
        if (result.isLeft()) {
            throw new IllegalStateException("Could not update Securooms settings: "+result.getLeft().name());
        }

        // get() returns the Right value and is reached only after the Left check above.
        return ResponseEntity.ok(fromSecuroomsSettings(result.get()));
    }
}
