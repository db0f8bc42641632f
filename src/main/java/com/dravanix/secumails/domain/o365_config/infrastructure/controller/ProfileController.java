/*
 * Exposes admin-only endpoints to list, read, create, update and delete profiles that tie user
 * groups to configuration entries, plus a list of the user groups available for assignment. Each
 * handler calls O365ConfigService, passes the outcome through ProfileResultHandler to obtain a
 * Profile, and maps it with one of two private converters. Reads return ProfileResponseDTO, with
 * group ids and names, while create and update return ProfileDTO, with group ids only. Both embed
 * the configurations built by the service.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller;

import com.dravanix.secumails.domain.o365_config.application.O365ConfigService;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ProfileCreateRequest;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ProfileDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ProfileResponseDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ProfileUpdateRequest;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.UserGroupDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.UserGroupResponseDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.error.ProfileResultHandler;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;
import com.dravanix.secumails.domain.usergroup.model.UserGroupName;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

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

@RestController
@RequestMapping(ProfileController.BASE_PATH_PREFIX)
@RequiredArgsConstructor
@Tag(name = "Profiles", description = "OTL Profile API")
public class ProfileController {
    /**
     * Same prefix as CurrentUserConfigurationController, so the relative paths of both controllers
     * must not collide. PROFILES_PATH_PREFIX is only an alias of it.
     */
    public static final String BASE_PATH_PREFIX = "/api/2/config/otl";
    public static final String PROFILES_PATH_PREFIX = BASE_PATH_PREFIX;
    private final O365ConfigService o365ConfigService;

    @GetMapping("/profile")
    @Operation(operationId = "listOtlProfiles", summary = "List all profiles")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<List<ProfileResponseDTO>> listProfiles() {
        // Each result is unwrapped in the order the service returns it, then mapped to the
        // response form that carries group names.
        return ResponseEntity.ok(o365ConfigService.listProfilesWithGroupNames().stream()
                .map(ProfileResultHandler::handleProfileResult)
                .map(this::toProfileResponseDTO)
                .toList());
    }

    @GetMapping("/user-groups")
    @Operation(operationId = "listOtlAvailableUserGroups", summary = "List all user groups")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<List<UserGroupResponseDTO>> listAvailableUserGroups() {
        // A group without a name is still listed, with its name sent as null.
        return ResponseEntity.ok(o365ConfigService.listAvailableUserGroups().stream()
                .map(group -> UserGroupResponseDTO.from(
                        group.getId().getId(),
                        group.getName().map(UserGroupName::getName).orElse(null)
                ))
                .toList());
    }

    @PostMapping("/profile")
    @Operation(operationId = "createOtlProfile", summary = "Create a new profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ProfileDTO> createProfile(@Valid @RequestBody ProfileCreateRequest request) {
        // The request holds only name, group and configuration data. The id and timestamps in the
        // returned ProfileDTO come from the created Profile.
        return ResponseEntity.ok(toProfileDTO(ProfileResultHandler.handleProfileResult(o365ConfigService.createProfile(
                request.name(), request.userGroups(), request.configurations()))));
    }

    @GetMapping("/profile/{profileUuid}")
    @Operation(operationId = "getOtlProfile", summary = "Get a profile by ID")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ProfileResponseDTO> getProfile(@PathVariable UUID profileUuid) {
        return ResponseEntity.ok(toProfileResponseDTO(ProfileResultHandler.handleProfileResult(o365ConfigService.getProfile(profileUuid))));
    }

    @PatchMapping("/profile/{profileUuid}")
    @Operation(operationId = "updateOtlProfile", summary = "Update a profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ProfileDTO> updateProfile(@PathVariable UUID profileUuid, @Valid @RequestBody ProfileUpdateRequest request) {
        return ResponseEntity.ok(toProfileDTO(ProfileResultHandler.handleProfileResult(o365ConfigService.updateProfile(
                profileUuid, request.name(), request.userGroups(), request.configurations()))));
    }

    @DeleteMapping("/profile/{profileUuid}")
    @Operation(operationId = "deleteOtlProfile", summary = "Delete a profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Void> deleteProfile(@PathVariable UUID profileUuid) {
        // The result is unwrapped only for its outcome and then dropped. Once this call returns,
        // the response is always 204 with no body.
        ProfileResultHandler.handleProfileResult(o365ConfigService.deleteProfile(profileUuid));
        return ResponseEntity.noContent().build();
    }

    /**
     * Groups are reduced to their ids and collected into a set, so entries that are equal as DTOs
     * appear once.
     */
    private ProfileDTO toProfileDTO(Profile profile) {
        return new ProfileDTO(
                profile.getId().getId(),
                profile.getName().getName(),
                profile.getUserGroups().stream().map(g -> new UserGroupDTO(g.getId().getId())).collect(Collectors.toSet()),
                o365ConfigService.toConfigurationDTOs(profile),
                profile.getCreatedAt(),
                profile.getUpdatedAt());
    }

    /**
     * Works like toProfileDTO, but each group also carries its name, or null when the group has
     * none.
     */
    private ProfileResponseDTO toProfileResponseDTO(Profile profile) {
        return new ProfileResponseDTO(
                profile.getId().getId(),
                profile.getName().getName(),
                profile.getUserGroups().stream()
                        .map(g -> UserGroupResponseDTO.from(g.getId().getId(), g.getName().map(UserGroupName::getName).orElse(null)))
                        .collect(Collectors.toSet()),
                o365ConfigService.toConfigurationDTOs(profile),
                profile.getCreatedAt(),
                profile.getUpdatedAt());
    }
}
