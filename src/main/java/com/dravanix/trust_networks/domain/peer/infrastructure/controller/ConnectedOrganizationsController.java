/*
 * Serves a read-only JSON list of connected organizations, and only callers with the ROLE_ADMIN
 * authority may call it. The handler gets every organization from the service's listAll. The
 * nested response record copies each model object field by field into a flat Entry and adds a
 * count. This keeps the JSON shape separate from the model type. Nothing is kept between requests.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller;

import com.dravanix.trust_networks.domain.peer.application.ConnectedOrganizationsService;
import com.dravanix.trust_networks.domain.peer.model.ConnectedOrganization;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.Instant;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/trustnetworks/v1/connected-organizations")
@RequiredArgsConstructor
@Tag(name = "FTN Connected Organizations", description = "API for viewing organizations connected through the trust network")
public class ConnectedOrganizationsController {

    private final ConnectedOrganizationsService connectedOrganizationsService;

    @Operation(
            operationId = "listConnectedOrganizations",
            summary = "List connected organizations",
            description = "Returns all organizations that have exchanged deliveries through the trust network, with first and last exchange dates."
    )
    @ApiResponse(responseCode = "200", description = "Organizations retrieved successfully")
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ConnectedOrganizationsResponse> list() {
        // The answer is always 200. With no organizations the body is an empty organizations array
        // and a count of 0.
        return ResponseEntity.ok(
                ConnectedOrganizationsResponse.from(connectedOrganizationsService.listAll())
        );
    }

    /**
     * The count is not given separately. It is always the size of the organizations list built in
     * from.
     */
    record ConnectedOrganizationsResponse(List<ConnectedOrganizationsResponse.Entry> organizations, int count) {

        record Entry(
                String domain,
                String serverUrl,
                Instant firstExchange,
                Instant lastExchange,
                Instant firstSent,
                Instant lastSent,
                Instant firstReceived,
                Instant lastReceived
        ) {
        }

        /**
         * Calls stream() directly on the argument, so a null list throws NullPointerException
         * rather than producing an empty response.
         */
        static ConnectedOrganizationsResponse from(List<ConnectedOrganization> organizations) {
            var entries = organizations.stream()
                    .map(org -> new Entry(
                            org.domain(),
                            org.serverUrl(),
                            org.firstExchange(),
                            org.lastExchange(),
                            org.firstSent(),
                            org.lastSent(),
                            org.firstReceived(),
                            org.lastReceived()
                    ))
                    .toList();
            // The count comes from the mapped list. For example, three organizations from the
            // service produce three entries and a count of 3.
            return new ConnectedOrganizationsResponse(entries, entries.size());
        }
    }
}
