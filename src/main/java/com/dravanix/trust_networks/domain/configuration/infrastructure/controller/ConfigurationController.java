/*
 * Exposes the sign-up default-group setting over HTTP to callers holding the ROLE_ADMIN authority.
 * A GET reads the current setting through the load service, and a PUT hands the requested group
 * ids to the store service, which checks them against the existing user groups before updating the
 * configuration. Both paths end in buildResponse, so they return the same body shape: every
 * available group with a flag marking whether it is a default.
 */
package com.dravanix.trust_networks.domain.configuration.infrastructure.controller;

import com.dravanix.trust_networks.domain.configuration.application.LoadSignUpGroupsConfigService;
import com.dravanix.trust_networks.domain.configuration.application.StoreSignUpGroupsConfigService;
import com.dravanix.trust_networks.domain.configuration.application.dto.SignUpGroupsConfig;
import com.dravanix.trust_networks.domain.configuration.infrastructure.controller.dto.SignUpGroupConfigResponse;
import com.dravanix.trust_networks.domain.configuration.infrastructure.controller.dto.UpdateSignUpGroupConfigRequest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for Trust Network configuration management.
 * <p>
 * Provides endpoints for:
 * </p>
 * <ul>
 * <li>Viewing the default groups for trust network sign-up flows</li>
 * <li>Update the default groups to be assigned to users during the trust
 * network sign-up flow</li>
 * </ul>
 */
@RestController("trustNetworksConfigurationController")
@RequestMapping(ConfigurationController.CONFIGURATION_PATH_PREFIX)
@AllArgsConstructor
@Tag(name = "FTN Configuration", description = "API for trust network configuration")
public class ConfigurationController {

  /**
   * Both endpoints sit under this prefix, so their full path is this value followed by
   * /signup-groups.
   */
  public static final String CONFIGURATION_PATH_PREFIX = "/api/trustnetworks/v1/configuration";

  private final LoadSignUpGroupsConfigService loadSignUpGroupsConfigService;
  private final StoreSignUpGroupsConfigService storeSignUpGroupsConfigService;

  /**
   * Performs no writes; a configuration key that cannot be loaded surfaces as the RuntimeException
   * thrown on the load path.
   */
  @Operation(summary = "Get sign-up groups configuration", description = "Retrieves the sign-up groups configuration including the currently selected default group and all available user groups.")
  @ApiResponse(responseCode = "200", description = "Configuration retrieved successfully")
  @GetMapping(value = "/signup-groups", produces = {
      "application/json" })
  @PreAuthorize("hasAuthority('ROLE_ADMIN')")
  public ResponseEntity<SignUpGroupConfigResponse> getSignUpGroupsConfig() {
    return buildResponse(loadSignUpGroupsConfigService.load());
  }

  /**
   * An unknown group id raises IllegalArgumentException from the store service before the
   * configuration is updated; this method does not catch it.
   */
  @Operation(summary = "Update default sign-up group", description = "Updates the default user groups for sign-up recipients. Accepts a list of group UUIDs. Returns 400 if validation fails or group IDs are not found.")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Configuration updated successfully"),
      @ApiResponse(responseCode = "400", description = "Bad Request: Invalid or missing group IDs, or groups not found in available user groups")
  })
  @PutMapping(value = "/signup-groups", consumes = {
      MediaType.APPLICATION_JSON_VALUE }, produces = {
          "application/json" })
  @PreAuthorize("hasAuthority('ROLE_ADMIN')")
  public ResponseEntity<SignUpGroupConfigResponse> updateSignUpGroupsConfig(
      @RequestBody @Valid UpdateSignUpGroupConfigRequest request) {

    // @Valid makes Spring run bean validation on the request body before the method runs; only the
    // id list is passed on.
    return buildResponse(storeSignUpGroupsConfigService.store(request.groupIds()));
  }

  /**
   * Takes the defaults and the group list from the same SignUpGroupsConfig, so the flags always
   * describe the groups returned with them, and always answers 200 OK.
   */
  @NotNull
  private static ResponseEntity<SignUpGroupConfigResponse> buildResponse(SignUpGroupsConfig signUpGroupsConfigService) {
    return ResponseEntity.ok(SignUpGroupConfigResponse.from(
        signUpGroupsConfigService.defaultGroups(),
        signUpGroupsConfigService.availableGroups()));
  }
}
