/*
 * Exposes admin-only endpoints to list, create, read, update and delete IEE profiles, plus a
 * listing of the user groups profiles can reference. Each handler unpacks path variables and
 * request bodies, delegates to IEEConfigService, and wraps the result in a status. Reads and
 * updates give 200, creation gives 201 with a Location header, and deletion gives 204. Request
 * bodies pass bean validation first, so a malformed rule configuration is rejected before the
 * service is called. Errors raised by the service, such as an unknown profile id, propagate out of
 * these handlers unchanged.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller;

import com.dravanix.secumails.domain.iee_config.application.IEEConfigService;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.ProfileCreateRequest;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.ProfileDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.ProfileResponseDTO;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.ProfileUpdateRequest;
import com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto.UserGroupResponseDTO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping(IEEProfileController.BASE_PATH_PREFIX)
@Tag(name = "IEE Profiles", description = "IEE Profile API")
@RequiredArgsConstructor
public class IEEProfileController {

    /**
     * This is the same prefix as IEECurrentUserConfigurationController, so both controllers share
     * one base path.
     */
    public static final String BASE_PATH_PREFIX = "/api/2/config/iee";
    private final IEEConfigService ieeConfigService;

    @GetMapping("/profile")
    @Operation(operationId = "listIeeProfiles", summary = "List all IEE profiles")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<List<ProfileResponseDTO>> listProfiles() {
        // This returns ProfileResponseDTO, whose user groups carry names as well as ids, unlike
        // the ProfileDTO that create and update return.
        return ResponseEntity.ok(ieeConfigService.listProfilesWithGroupNames());
    }

    @GetMapping("/user-groups")
    @Operation(operationId = "listIeeAvailableUserGroups", summary = "List all user groups")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<List<UserGroupResponseDTO>> listAvailableUserGroups() {
        return ResponseEntity.ok(ieeConfigService.listAvailableUserGroups());
    }

    @PostMapping("/profile")
    @Operation(operationId = "createIeeProfile", summary = "Create a new IEE profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ProfileDTO> createProfile(@Valid @RequestBody ProfileCreateRequest request) {
        // The name, the group UUIDs and the rule configuration are passed through unchanged. Name
        // and userGroups have no validation annotations, so whatever the client sent, null
        // included, reaches the service.
        ProfileDTO profile = ieeConfigService.createProfile(request.name(), request.userGroups(), request.ruleConfiguration());
        // This appends the new profile's id to the current request URI. For example, a POST to
        // /api/2/config/iee/profile that yields id X gives Location /api/2/config/iee/profile/X,
        // the path getProfile serves.
        URI location = ServletUriComponentsBuilder.fromCurrentRequest().path("/{profileUuid}").buildAndExpand(profile.id()).toUri();
        return ResponseEntity.created(location).body(profile);
    }

    @GetMapping("/profile/{profileUuid}")
    @Operation(operationId = "getIeeProfile", summary = "Get an IEE profile by ID")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ProfileResponseDTO> getProfile(@PathVariable UUID profileUuid) {
        return ResponseEntity.ok(ieeConfigService.getProfile(profileUuid));
    }

    @PatchMapping("/profile/{profileUuid}")
    @Operation(operationId = "updateIeeProfile", summary = "Update an IEE profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ProfileDTO> updateProfile(@PathVariable UUID profileUuid, @Valid @RequestBody ProfileUpdateRequest request) {
        // Although the method is PATCH, all three request fields are always forwarded, and the
        // service decides how absent fields are handled.
        return ResponseEntity.ok(ieeConfigService.updateProfile(profileUuid, request.name(), request.userGroups(), request.ruleConfiguration()));
    }

    @DeleteMapping("/profile/{profileUuid}")
    @Operation(operationId = "deleteIeeProfile", summary = "Delete an IEE profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Void> deleteProfile(@PathVariable UUID profileUuid) {
        ieeConfigService.deleteProfile(profileUuid);
        // The 204 with no body is built only after deleteProfile returns normally.
        return ResponseEntity.noContent().build();
    }
}
