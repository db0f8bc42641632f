/*
 * Gives administrators endpoints to register this peer with the FTN registry and to manage the
 * peer's own email domains. Every handler first calls assertEnabled, so when sync with the
 * registry is off the whole API answers 404. Registration checks the current status and starts
 * registration only when the peer is neither active nor registered. Creating, deleting and
 * verifying domains go through RegisteredEmailDomainService, which returns an Either. Right values
 * become 201, 204, 202 or 200, and each error constant is mapped to its own status.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller;

import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.peer.application.RegisterPeer;
import com.dravanix.trust_networks.domain.peer.application.RegisteredEmailDomainService;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.RegisteredEmailDomainRequest;
import com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto.RegisteredEmailDomainResponse;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrationError;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomainId;
import com.dravanix.trust_networks.domain.peer.model.VerifyDnsChallengeResult;
import com.dravanix.trust_networks.domain.peer.model.error.RemoveDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.VerifyDnsChallengeError;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/trustnetworks/v1/registered-email-domains")
@RequiredArgsConstructor
@Tag(name = "FTN Registered Email Domains", description = "API for managing the peer's own registered email domains")
public class RegisteredEmailDomainController {

    /**
     * Holds the same value as the class-level request mapping, so the two must be changed
     * together.
     */
    public static final String REGISTERED_EMAIL_DOMAINS_PATH = "/api/trustnetworks/v1/registered-email-domains";

    private final RegisteredEmailDomainService registeredEmailDomainService;
    /**
     * Used only by create, to pass the requesting user's id along with a new domain request.
     */
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final RegisterPeer registerPeer;
    /**
     * Read on every request by assertEnabled, so a change to the availability setting takes effect
     * on the next call.
     */
    private final TrustNetworkAvailability trustNetworkAvailability;

    /**
     * Throws ResponseStatusException with 404, so a disabled trust network looks like a missing
     * API and not a forbidden one. It must run before any service call in each handler.
     */
    private void assertEnabled() {
        if (!trustNetworkAvailability.isSyncWithRegistryEnabled()) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
    }

    @Operation(
            operationId = "getRegistrationStatus",
            summary = "Get FTN registration status",
            description = "Returns the registration status of this peer: NOT_REGISTERED, REGISTERED (pending approval), or ACTIVE."
    )
    @ApiResponse(responseCode = "200", description = "Status retrieved")
    @GetMapping(value = "/registration-status", produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<RegistrationStatusResponse> registrationStatus() {
        // The status string from resolveRegistrationStatus is passed back exactly as returned.
        assertEnabled();
        return ResponseEntity.ok(new RegistrationStatusResponse(
                registerPeer.resolveRegistrationStatus()
        ));
    }

    @Operation(
            operationId = "registerToFtn",
            summary = "Register this peer with the FTN registry",
            description = "Triggers registration with the FTN registry if not already registered."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Already registered"),
            @ApiResponse(responseCode = "201", description = "Registration initiated"),
            @ApiResponse(responseCode = "500", description = "Internal error (CSR generation failed)"),
            @ApiResponse(responseCode = "502", description = "Registry unavailable")
    })
    @PostMapping(value = "/register", produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<RegistrationStatusResponse> register() {
        assertEnabled();
        // Short-circuits with 200 and the current status, so an active or registered peer never
        // triggers a second registration call to the registry.
        if (registerPeer.isActiveOrRegistered()) {
            return ResponseEntity.ok(new RegistrationStatusResponse(
                    registerPeer.resolveRegistrationStatus()
            ));
        }

        // The Right side holds the new identity key, which is not returned. On success the status
        // is read again after registration.
        Either<PeerRegistrationError, PeerIdentityKey> result = registerPeer.register();

        // 201 signals that registration was started by this call. The body shows the status as it
        // stands after registering.
        if (result.isRight()) {
            return ResponseEntity.status(HttpStatus.CREATED)
                    .body(new RegistrationStatusResponse(registerPeer.resolveRegistrationStatus()));
        }

        // ALREADY_REGISTERED gets the same 200 answer as the early return. INVALID_CSR_GENERATION
        // gives 500, and every other error falls to default and gives 502. Both failure branches
        // report the fixed string NOT_REGISTERED instead of asking for the status, and any new
        // error constant ends up in the 502 branch without a compile error.
        return switch (result.getLeft()) {
            case ALREADY_REGISTERED -> ResponseEntity.ok(
                    new RegistrationStatusResponse(registerPeer.resolveRegistrationStatus())
            );
            case INVALID_CSR_GENERATION -> ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(new RegistrationStatusResponse("NOT_REGISTERED"));
            default -> ResponseEntity.status(HttpStatus.BAD_GATEWAY)
                    .body(new RegistrationStatusResponse("NOT_REGISTERED"));
        };
    }

    @Operation(
            operationId = "listRegisteredEmailDomains",
            summary = "List registered email domains",
            description = "Retrieves all email domains registered locally on this peer, including their current status (REQUESTED, ACTIVE, REJECTED)."
    )
    @ApiResponse(responseCode = "200", description = "Domains retrieved successfully")
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<RegisteredEmailDomainResponse> list() {
        // Returns 200 with whatever listAll yields. The service and the response DTO handle the
        // mapping.
        assertEnabled();
        return ResponseEntity.ok(
                RegisteredEmailDomainResponse.from(registeredEmailDomainService.listAll())
        );
    }

    @Operation(
            operationId = "createRegisteredEmailDomain",
            summary = "Request a new email domain",
            description = "Creates a new email domain registration request with REQUESTED status."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "201", description = "Domain requested successfully"),
            @ApiResponse(responseCode = "400", description = "Invalid domain format"),
            @ApiResponse(responseCode = "409", description = "Domain already exists")
    })
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Object> create(@RequestBody RegisteredEmailDomainRequest request) {
        assertEnabled();
        // Looked up before the service call because requestDomain needs the user id.
        // getId().getId() unwraps the user id object to its inner value.
        SecutransferUser currentUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        var result = registeredEmailDomainService.requestDomain(request.domain(), currentUser.getId().getId());

        // Each branch is cast to ResponseEntity of Object so that map and mapLeft produce the same
        // type. fold with identity functions then returns whichever side is present. For example,
        // a public domain gives 400 with body {"error":"PUBLIC_DOMAIN"}, and success gives 201
        // with the new entry.
        return result
                .map(domain -> ResponseEntity.status(HttpStatus.CREATED)
                        .body((Object) RegisteredEmailDomainResponse.Entry.from(domain)))
                .mapLeft(e -> switch (e) {
                    // Error bodies carry the enum constant's name as the error string.
                    case INVALID_DOMAIN, PUBLIC_DOMAIN -> ResponseEntity.badRequest()
                            .body((Object) new ErrorResponse(e.name()));
                    case DOMAIN_ALREADY_EXISTS, DOMAIN_OWNED_BY_OTHER_PEER -> ResponseEntity
                            .status(HttpStatus.CONFLICT)
                            .body((Object) new ErrorResponse(e.name()));
                    // A peer that is not yet registered gives 503. A failing registry call gives
                    // 502, so callers can tell a local state problem from a remote one.
                    case PEER_NOT_REGISTERED -> ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE)
                            .body((Object) new ErrorResponse(e.name()));
                    case REGISTRY_UNAVAILABLE -> ResponseEntity.status(HttpStatus.BAD_GATEWAY)
                            .body((Object) new ErrorResponse(e.name()));
                })
                .fold(err -> err, ok -> ok);
    }

    @Operation(
            operationId = "deleteRegisteredEmailDomain",
            summary = "Delete a domain",
            description = "Deletes a domain."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Domain deleted successfully"),
            @ApiResponse(responseCode = "404", description = "Domain not found")
    })
    @DeleteMapping("/{id}")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Void> delete(@PathVariable UUID id) {
        assertEnabled();
        // The path UUID is wrapped into the domain id type before it goes to the service.
        RegisteredEmailDomainId domainId = RegisteredEmailDomainId.from(id);
        Either<RemoveDomainError, Void> result = registeredEmailDomainService.removeDomain(domainId);

        // Success gives 204 with no body.
        if (result.isRight()) {
            return ResponseEntity.noContent().build();
        }

        // This switch covers every error constant, and none of these answers has a body.
        // body(null) gives 503 or 502 with an empty body.
        return switch (result.getLeft()) {
            case DOMAIN_NOT_FOUND -> ResponseEntity.notFound().build();
            case INVALID_DOMAIN -> ResponseEntity.badRequest().build();
            case PEER_NOT_REGISTERED -> ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body(null);
            case REGISTRY_UNAVAILABLE -> ResponseEntity.status(HttpStatus.BAD_GATEWAY).body(null);
        };
    }

    @Operation(
            summary = "Schedule DNS challenge verification",
            description = "Tells the FTN Registry to schedule DNS TXT record verification for a domain."
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Domain already approved"),
            @ApiResponse(responseCode = "202", description = "Verification scheduled")
    })
    @PostMapping("/verify-dns-challenge")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<Object> verifyDnsChallenge(@RequestBody RegisteredEmailDomainRequest request) {
        assertEnabled();
        Either<VerifyDnsChallengeError, VerifyDnsChallengeResult> result =
                registeredEmailDomainService.verifyDnsChallenge(request.domain());

        if (result.isRight()) {
            // Both success values echo their own names as the status string. A newly scheduled
            // check gives 202 and an approved domain gives 200.
            return switch (result.get()) {
                case VERIFICATION_SCHEDULED -> ResponseEntity.accepted()
                        .body((Object) new VerifyDnsChallengeResponse("VERIFICATION_SCHEDULED"));
                case ALREADY_APPROVED -> ResponseEntity.ok()
                        .body((Object) new VerifyDnsChallengeResponse("ALREADY_APPROVED"));
            };
        }

        VerifyDnsChallengeError error = result.getLeft();
        return switch (error) {
            // The switch has no default, so a new VerifyDnsChallengeError constant needs a case
            // here before it compiles.
            case INVALID_DOMAIN -> ResponseEntity.badRequest()
                    .body((Object) new ErrorResponse(error.name()));
            // DOMAIN_NOT_FOUND answers 404 with no body, unlike the other errors in this handler,
            // which carry an ErrorResponse.
            case DOMAIN_NOT_FOUND -> ResponseEntity.notFound().build();
            case PEER_NOT_REGISTERED -> ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE)
                    .body(new ErrorResponse(error.name()));
            case REGISTRY_UNAVAILABLE -> ResponseEntity.status(HttpStatus.BAD_GATEWAY)
                    .body(new ErrorResponse(error.name()));
        };
    }

    /**
     * Serializes as a single JSON field, for example {"status":"NOT_REGISTERED"}.
     */
    record RegistrationStatusResponse(String status) {
    }

    record VerifyDnsChallengeResponse(String status) {
    }

    /**
     * Used by create and verifyDnsChallenge to return the error constant's name, as in
     * {"error":"INVALID_DOMAIN"}.
     */
    record ErrorResponse(String error) {
    }
}
