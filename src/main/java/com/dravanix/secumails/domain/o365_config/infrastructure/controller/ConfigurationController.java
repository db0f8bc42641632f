/*
 * Serves an admin-only, read-only endpoint that returns the configuration entries of one profile
 * chosen by its UUID. The service is called twice: first to look the profile up, with
 * ProfileResultHandler turning that result into a Profile, then to convert the Profile into
 * configuration DTOs.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller;

import com.dravanix.secumails.domain.o365_config.application.O365ConfigService;
import com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto.ConfigurationDTO;
import com.dravanix.secumails.domain.o365_config.infrastructure.error.ProfileResultHandler;
import com.dravanix.secumails.domain.profiles.model.profile.Profile;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ConfigurationController.CONFIG_PATH_PREFIX)
@RequiredArgsConstructor
@Tag(name = "Configurations", description = "OTL Configuration API")
public class ConfigurationController {
    /**
     * Root of every route in this controller, so the full path of the handler below is
     * /config/v1/otl/profile/{profileUuid}/configuration.
     */
    public static final String CONFIG_PATH_PREFIX = "/config/v1";
    private final O365ConfigService o365ConfigService;

    @GetMapping("/otl/profile/{profileUuid}/configuration")
    @Operation(summary = "List configurations for a profile")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<List<ConfigurationDTO>> listProfileConfigurations(@PathVariable UUID profileUuid) {
        // The lookup result has to be turned into a Profile first, because toConfigurationDTOs
        // takes a Profile rather than the service's result type.
        Profile profile = ProfileResultHandler.handleProfileResult(o365ConfigService.getProfile(profileUuid));
        List<ConfigurationDTO> configurations = o365ConfigService.toConfigurationDTOs(profile);
        return ResponseEntity.ok(configurations);
    }
}
