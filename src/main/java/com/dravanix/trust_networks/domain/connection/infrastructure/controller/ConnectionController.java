/*
 * Exposes the REST operations that manage trust-network connections between partners, with each
 * handler delegating to exactly one application service. Most handlers pass the service's result
 * through EitherResultHandler.handleConnectionResult and build their success response from the
 * Connection it returns. The two forward-email-domain handlers instead fold the result themselves,
 * mapping every error reason to an HTTP status and an ErrorResponse body. The documented lifecycle
 * is create (PendingPartnerTokenConnection), then add the partner token, then test, which moves
 * the connection from ReadyToTestConnection to established; each step depends on the state left by
 * the one before. Admin operations require ROLE_ADMIN, while ping and the partner deletion notice
 * are meant for partner systems holding a connection role.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller;

import com.dravanix.trust_networks.domain.common.infrastructure.error.EitherResultHandler;
import com.dravanix.trust_networks.domain.common.infrastructure.error.ErrorResponse;
import com.dravanix.trust_networks.domain.connection.application.AddForwardEmailDomainNameToConnectionService;
import com.dravanix.trust_networks.domain.connection.application.AddPartnerTokenToConnectionService;
import com.dravanix.trust_networks.domain.connection.application.CreateConnectionService;
import com.dravanix.trust_networks.domain.connection.application.DeleteConnectionService;
import com.dravanix.trust_networks.domain.connection.application.DeleteForwardEmailDomainNameOfConnectionService;
import com.dravanix.trust_networks.domain.connection.application.EstablishConnectionService;
import com.dravanix.trust_networks.domain.connection.application.ListConnectionsService;
import com.dravanix.trust_networks.domain.connection.application.PartnerConnectionDeletedService;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.AddForwardEmailDomainNameRequest;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.AddPartnerTokenRequest;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.ConnectionResponse;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.CreateConnectionRequest;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.DeleteForwardEmailDomainNameRequest;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.PartnerConnectionDeletedRequest;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameDomainError;
import com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain.AddForwardEmailDomainNameError;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URI;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ConnectionController.CONNECTIONS_PATH_PREFIX)
@AllArgsConstructor
@Tag(name = "Connections", description = "API for managing trust network connections between partners")
public class ConnectionController {
    public static final String CONNECTIONS_PATH_PREFIX = "/api/trustnetworks/v1/connections";
    /**
     * Full absolute path of the ping endpoint, built from the prefix so other code can refer to it
     * without repeating the literal.
     */
    public static final String PING_PATH = CONNECTIONS_PATH_PREFIX + "/ping";
    private static final String PARTNER_CONNECTION_DELETED = "/partner-connection-deleted";
    public static final String PARTNER_CONNECTION_DELETED_PATH = CONNECTIONS_PATH_PREFIX + PARTNER_CONNECTION_DELETED;

    /**
     * Services are injected through the Lombok-generated all-args constructor, one per endpoint,
     * and none of them is reassigned after construction.
     */
    private final CreateConnectionService createConnectionService;
    private final AddPartnerTokenToConnectionService addPartnerTokenToConnectionService;
    private final EstablishConnectionService establishConnectionService;
    private final ListConnectionsService listConnectionsService;
    private final DeleteConnectionService deleteConnectionService;
    private final PartnerConnectionDeletedService partnerConnectionDeletedService;
    private final AddForwardEmailDomainNameToConnectionService addForwardEmailDomainNameToConnectionService;
    private final DeleteForwardEmailDomainNameOfConnectionService deleteForwardEmailDomainNameOfConnectionService;

    @Operation(summary = "Add partner token to connection", description = "Adds a partner token to an existing connection. " +
            "Connection must be in 'PendingPartnerTokenConnection' state for this operation to succeed.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Partner token added successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid token format",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "400", description = "Action not possible in current connection state (must be PendingPartnerTokenConnection)",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "404", description = "No connection found for given ID",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE))
    })
    @PatchMapping(path = "/{connectionId}/partner-token", consumes = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ConnectionResponse> addPartnerToken(
            @Parameter(description = "The ID of the connection to update", required = true)
            @PathVariable UUID connectionId,
            @RequestBody AddPartnerTokenRequest request
    ) {
        // The body supplies only the partner token; the state check against
        // PendingPartnerTokenConnection happens inside the service, and the controller just
        // converts the returned Connection.
        return ResponseEntity.ok(
                ConnectionResponse.from(
                        EitherResultHandler.handleConnectionResult(
                                addPartnerTokenToConnectionService.addPartnerToken(connectionId, request.partnerToken())
                        )
                )
        );
    }

    @Operation(summary = "Create new connection", description = "Adds a new connection to a new system in the trust network. " +
            "Creates a connection in 'PendingPartnerTokenConnection' state.")
    @ApiResponses({
            @ApiResponse(responseCode = "201", description = "Connection created successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid URL format",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "400", description = "Invalid token format",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "400", description = "Connection with PartnerUrl already defined",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "403", description = "Peer communication is active, so manual connections can no longer be created",
                    content = @Content(schema = @Schema(implementation = ErrorResponse.class), mediaType = MediaType.APPLICATION_JSON_VALUE))
    })
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ConnectionResponse> createConnection(@RequestBody CreateConnectionRequest request) {
        // The created Connection is needed unwrapped here, not only for the body, because its
        // generated ID feeds the Location header.
        Connection connection = EitherResultHandler.handleConnectionResult(
                createConnectionService.create(
                        request.partnerUrl(),
                        request.ownToken()
                )
        );

        // Returns 201 with a Location such as /api/trustnetworks/v1/connections/<uuid>, where the
        // UUID comes from the connection's ConnectionId.
        return ResponseEntity
                .created(URI.create(CONNECTIONS_PATH_PREFIX + "/" + connection.getConnectionId().getId()))
                .body(ConnectionResponse.from(connection));
    }

    @Operation(summary = "Test and establish connection", description = "Tests a connection to verify it is working correctly and establishes it if successful. " +
            "Connection must be in 'ReadyToTestConnection' state for this operation to succeed.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Connection tested and established successfully"),
            @ApiResponse(responseCode = "400", description = "Action not possible in current connection state (must be ReadyToTestConnection)",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "400", description = "Connection test not successful",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "404", description = "No connection found for given ID",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE))
    })
    @PostMapping(path = "/{connectionId}/test")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<ConnectionResponse> testConnection(
            @Parameter(description = "The ID of the connection to test", required = true)
            @PathVariable UUID connectionId
    ) {
        // Takes no body; the connection is identified only by the path UUID, and the service both
        // runs the test and performs the state change to established.
        return ResponseEntity.ok(
                ConnectionResponse.from(
                        EitherResultHandler.handleConnectionResult(
                                establishConnectionService.establish(connectionId)
                        )
                )
        );
    }

    @Operation(
            summary = "List all connections (paginated)",
            description = "Retrieves a paginated list of all configured trust network connections."
    )
    @ApiResponse(responseCode = "200", description = "Connections retrieved successfully")
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Page<ConnectionResponse>> listConnections(
            @RequestParam(defaultValue = "0") int page,
            @RequestParam(defaultValue = "10") int size,
            @RequestParam(defaultValue = "partnerUrl") String sortKey,
            @RequestParam(defaultValue = "desc") String direction
    ) {
        // Unknown direction values fall back to descending order
        Sort.Direction sortDirection = Sort.Direction.fromOptionalString(direction).orElse(Sort.Direction.DESC);
        // PageRequest.of rejects a negative page or a size below 1 with IllegalArgumentException.
        // With no parameters the request is page 0, size 10, sorted by partnerUrl descending.
        PageRequest pageRequest = PageRequest.of(page, size, Sort.by(sortDirection, sortKey));

        // If the built sort carries no orders, the request is rebuilt with the same page and size
        // but sorted by partnerUrl; Sort.by with a bare property sorts ascending, unlike the
        // descending default above.
        if(!pageRequest.getSort().isSorted()) {
            pageRequest = PageRequest.of(pageRequest.getPageNumber(), pageRequest.getPageSize(), Sort.by("partnerUrl"));
        }

        // Page.map converts each Connection while keeping the page metadata, such as total
        // elements and page number, unchanged.
        return ResponseEntity.ok(
                listConnectionsService.listAll(pageRequest)
                        .map(ConnectionResponse::from)
        );
    }

    @Operation(summary = "Delete connection", description = "Deletes an existing connection from the trust network.")
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Connection deleted successfully"),
            @ApiResponse(responseCode = "404", description = "No connection found for given ID",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "500", description = "Connection user could not be deleted",
                    content = @Content(schema = @Schema(implementation = String.class), mediaType = MediaType.APPLICATION_JSON_VALUE))
    })
    @DeleteMapping(path = "/{connectionId}")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Void> deleteConnection(
            @Parameter(description = "The ID of the connection to delete", required = true)
            @PathVariable UUID connectionId
    ) {
        // The returned value is discarded; the call only matters for its side effect and for the
        // handler's treatment of a failed result, and success yields 204 with no body.
        EitherResultHandler.handleConnectionResult(deleteConnectionService.delete(connectionId));
        return ResponseEntity.noContent().build();
    }

    @Operation(
            summary = "Partner Connection Deleted",
            description = "Notification that a partner has deleted a connection from their trust network."
    )
    @ApiResponse(responseCode = "204", description = "Notification processed successfully")
    @PostMapping(path = "/partner-connection-deleted")
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<Void> partnerConnectionDeleted(
            @RequestBody PartnerConnectionDeletedRequest request
    ) {
        // The connection is located by the partner token from the request body rather than by a
        // path ID, and only callers holding ROLE_ESTABLISHED get this far.
        EitherResultHandler.handleConnectionResult(
                partnerConnectionDeletedService.partnerConnectionDeleted(request.partnerToken())
        );
        return ResponseEntity.noContent().build();
    }

    @Operation(summary = "Connection ping endpoint", description = "Tests if the server can be reached with the given token. " +
            "Available when connection is in 'ReadyToTest' or 'Established' state.")
    @ApiResponse(responseCode = "200", description = "Connection ping successful")
    @GetMapping("/ping")
    @PreAuthorize("hasAnyAuthority('ROLE_PENDING','ROLE_ESTABLISHED')")
    public ResponseEntity<String> ping() {
        // The fixed body carries no data; a 200 here simply proves that the caller's token passed
        // authentication with a PENDING or ESTABLISHED role.
        return ResponseEntity.ok("Pong!");
    }

    @Operation(
            summary = "Add a forward email domain name to a connection",
            description = "Adds a forward email domain name to an existing connection."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Domain name added successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid format",
                    content = @Content(schema = @Schema(implementation = ErrorResponse.class),
                            mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "400", description = "Domain name already defined in the Connection and/or globally",
                    content = @Content(schema = @Schema(implementation = ErrorResponse.class),
                            mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "404", description = "No connection found for given ID",
                    content = @Content(schema = @Schema(implementation = ErrorResponse.class),
                            mediaType = MediaType.APPLICATION_JSON_VALUE))
    })
    @PostMapping(path = "/{connectionId}/forward-email-domain-name", consumes = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Object> addForwardEmailDomainName(
            @Parameter(description = "The ID of the connection to update", required = true)
            @PathVariable UUID connectionId,
            @RequestBody AddForwardEmailDomainNameRequest request
    ) {
        // Unlike the handlers above, the result is folded here, so the error side is turned into a
        // response directly instead of going through EitherResultHandler.
        var result =
                addForwardEmailDomainNameToConnectionService.addDomainName(connectionId, request.forwardEmailDomainName());

        return result.fold(
                error -> {
                    // The switch expression over the reason enum has no default, so the compiler
                    // rejects it if a reason constant is left unmapped; adding a new reason forces
                    // a status choice here. All user-related reasons, including
                    // USER_CAN_NOT_BE_DELETED, become 403.
                    HttpStatus status = switch (error.getReason()) {
                        case FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED,
                             FORWARD_EMAIL_DOMAIN_NAME_ALREADY_EXISTS,
                             FORWARD_EMAIL_DOMAIN_NAME_ALREADY_SET -> HttpStatus.BAD_REQUEST;
                        case NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID -> HttpStatus.NOT_FOUND;
                        case USER_WAS_NOT_FOUND,
                             USER_IS_NOT_AUTHENTICATED,
                             USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION,
                             USER_CAN_NOT_BE_DELETED -> HttpStatus.FORBIDDEN;
                    };
                    // The body combines the reason's error code with an optional details map; the
                    // details are null unless the helper finds both the connection ID and the
                    // partner URL.
                    ErrorResponse response = ErrorResponse.from(error.getReason().getErrorCode(), buildAddForwardEmailDomainErrorDetails(error));
                    return ResponseEntity.status(status).body(response);
                },
                connection -> ResponseEntity.ok(ConnectionResponse.from(connection))
        );
    }

    @Operation(
            summary = "Delete a forward email domain name of a connection",
            description = "Deletes a forward email domain name of an existing connection."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Domain name deleted successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid format",
                    content = @Content(schema = @Schema(implementation = ErrorResponse.class),
                            mediaType = MediaType.APPLICATION_JSON_VALUE)),
            @ApiResponse(responseCode = "404", description = "No connection found for given ID",
                    content = @Content(schema = @Schema(implementation = ErrorResponse.class),
                            mediaType = MediaType.APPLICATION_JSON_VALUE))
    })
    @DeleteMapping(path = "/{connectionId}/forward-email-domain-name", consumes = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Object> deleteForwardEmailDomainName(
            @Parameter(description = "The ID of the connection to update", required = true)
            @PathVariable UUID connectionId,
            @RequestBody DeleteForwardEmailDomainNameRequest request
    ) {
        // Same fold pattern as the add handler, but driven by the delete service's own set of
        // reasons.
        var result =
                deleteForwardEmailDomainNameOfConnectionService.deleteDomainName(connectionId, request.forwardEmailDomainName());

        return result.fold(
                error -> {
                    // An unknown domain name (FORWARD_EMAIL_DOMAIN_NAME_NOT_FOUND) is treated as a
                    // client error with 400 rather than 404; 404 is reserved for an unknown
                    // connection ID.
                    HttpStatus status = switch (error.getReason()) {
                        case FORWARD_EMAIL_DOMAIN_NAME_COULD_NOT_BE_PARSED,
                             FORWARD_EMAIL_DOMAIN_NAME_NOT_FOUND -> HttpStatus.BAD_REQUEST;
                        case NO_CONNECTION_WAS_FOUND_FOR_GIVEN_ID -> HttpStatus.NOT_FOUND;
                        case USER_WAS_NOT_FOUND,
                             USER_IS_NOT_AUTHENTICATED,
                             USER_IS_NOT_AUTHORIZED_TO_INTERACT_WITH_CONNECTION,
                             USER_CAN_NOT_BE_DELETED -> HttpStatus.FORBIDDEN;
                    };
                    // Only the error code is sent here; unlike the add handler, no details map is
                    // built for delete errors.
                    ErrorResponse response = ErrorResponse.from(error.getReason().getErrorCode());
                    return ResponseEntity.status(status).body(response);
                },
                connection -> ResponseEntity.ok(ConnectionResponse.from(connection))
        );
    }

    // Details are only given when both the connection ID and the partner URL are known
    private Map<String, String> buildAddForwardEmailDomainErrorDetails(AddForwardEmailDomainNameError error) {
        // The pattern match narrows to the subtype that carries the optional connection ID and
        // partner URL; other AddForwardEmailDomainNameError implementations fall through.
        if (error instanceof AddForwardEmailDomainNameDomainError e) {
            // With both values present the result is, for example, {"connectionId": "<uuid>",
            // "partnerUrl": "<url>"}, using the toString forms of the UUID and URL; if either
            // Optional is empty, flatMap or map yields empty and orElse returns null. Map.of
            // builds an immutable two-entry map.
            return e.getConnectionId()
                    .flatMap(id -> e.getPartnerUrl()
                            .map(url -> Map.of(
                                    "connectionId", id.getId().toString(),
                                    "partnerUrl", url.getUrl().toString()
                            )))
                    .orElse(null);
        }
        // Error types other than the domain subtype carry no identifying data, so
        // ErrorResponse.from receives null details.
        return null;
    }
}
