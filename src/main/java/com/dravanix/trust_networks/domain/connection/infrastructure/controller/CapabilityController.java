/*
 * Serves one read-only JSON endpoint that reports which capability features this server supports.
 * Spring Security admits the request only for callers holding ROLE_PENDING or ROLE_ESTABLISHED, so
 * a partner connection can query it both before and after being established. The injected
 * OwnCapabilityService supplies the domain value, and CapabilityDto.from turns it into the
 * response body. The controller keeps no state between calls.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller;

import com.dravanix.trust_networks.domain.connection.application.OwnCapabilityService;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.CapabilityDto;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.AllArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(CapabilityController.CAPABILITY_PATH_PREFIX)
@AllArgsConstructor
@Tag(name = "Capabilities", description = "API for exposing the capabilities supported by this server")
public class CapabilityController {
    public static final String CAPABILITY_PATH_PREFIX = "/api/trustnetworks/v1/capability";

    private final OwnCapabilityService ownCapabilityService;

    @Operation(summary = "Get capabilities", description = "Returns the list of capability features supported by this DRAVANIX server, grouped by feature group. Includes the schema version and the timestamp when the capabilities were generated.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Capabilities returned successfully",
                    content = @Content(schema = @Schema(implementation = CapabilityDto.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "401", description = "Unauthorized \u2013 authentication is missing or invalid"),
            @ApiResponse(responseCode = "403", description = "Forbidden \u2013 connection does not have PENDING or ESTABLISHED role")
    })
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAnyAuthority('ROLE_PENDING','ROLE_ESTABLISHED')")
    public ResponseEntity<CapabilityDto> getCapabilities() {
        // There is no error branch: whatever the service returns is wrapped in a 200 response.
        return ResponseEntity.ok(CapabilityDto.from(ownCapabilityService.get()));
    }
}
