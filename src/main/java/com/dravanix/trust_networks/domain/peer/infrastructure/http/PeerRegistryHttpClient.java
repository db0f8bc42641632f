/*
 * Talks to the peer registry over HTTP for this peer. It registers the peer with a CSR, renews its
 * certificate (optionally with a new URL), and claims, releases and DNS-verifies email domains.
 * Every call takes the same path: build a small JSON record, POST it to a path under the
 * configured registry URL, then map the status code onto the caller's Either error type.
 * Registration authenticates with the bootstrap API key. Every other call first mints a
 * short-lived token from the active identity key via PeerToken and sends it in the peer token
 * header.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.http;

import com.dravanix.config.application.OutboundHttpClientProvider;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.model.CertificateSignRequest;
import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerCertificateRenewalError;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrationError;
import com.dravanix.trust_networks.domain.peer.model.PeerRegistrations;
import com.dravanix.trust_networks.domain.peer.model.RegistryClaimResult;
import com.dravanix.trust_networks.domain.peer.model.RegistryDomainStatus;
import com.dravanix.trust_networks.domain.peer.model.RegistryEmailDomainClaim;
import com.dravanix.trust_networks.domain.peer.model.VerifyDnsChallengeResult;
import com.dravanix.trust_networks.domain.peer.model.error.ClaimDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.UnclaimDomainError;
import com.dravanix.trust_networks.domain.peer.model.error.VerifyDnsChallengeError;
import com.dravanix.trust_networks.peer.model.PeerConfiguration;

import io.vavr.control.Either;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.stereotype.Component;

import tools.jackson.databind.json.JsonMapper;

/**
 * A Spring bean that implements both registry-facing interfaces, so registration and domain-claim
 * calls go through one instance and one HTTP client.
 */
@Component
@Log4j2
public class PeerRegistryHttpClient implements PeerRegistrations, RegistryEmailDomainClaim {

    /**
     * The API key header carries the bootstrap key during registration only; after that, requests
     * carry the signed token in the peer token header instead.
     */
    private static final String API_KEY_HEADER = "X-API-Key";
    private static final String PEER_TOKEN_HEADER = "X-Peer-Token";
    /**
     * Every endpoint here takes a JSON body, so this one content type is used for all request
     * bodies.
     */
    private static final MediaType JSON = MediaType.get("application/json");
    /**
     * Shared mapper with default settings, used both to write request records and to read response
     * bodies. Record component names therefore become the JSON field names.
     */
    private static final JsonMapper JSON_MAPPER = JsonMapper.builder().build();

    private final PeerConfiguration peerConfiguration;
    /**
     * Built once in the constructor from the provider, so every request goes through the same
     * configured client.
     */
    private final OkHttpClient httpClient;

    public PeerRegistryHttpClient(PeerConfiguration peerConfiguration, OutboundHttpClientProvider httpClients) {
        this.peerConfiguration = peerConfiguration;
        this.httpClient = httpClients.build();
    }

    @Override
    public Either<PeerRegistrationError, PeerRegistrationResult> register(
            String customerId, String url, CertificateSignRequest csr) {
        // The CSR is sent as PEM text under the key csr, next to customerId and url.
        var dto = new RegisterPeerRequestDto(customerId, url, csr.getPem());

        try {
            var body = JSON_MAPPER.writeValueAsString(dto);
            // The registry URL and the path are joined by plain concatenation, so the configured
            // URL must not end with a slash.
            var request = new Request.Builder()
                    .url(peerConfiguration.getRegistryUrl() + "/api/peer/register")
                    .header(API_KEY_HEADER, peerConfiguration.getBootstrapApiKey())
                    .post(RequestBody.create(body, JSON))
                    .build();

            // try-with-resources closes the response on every return path, including the
            // non-success branch where the body is never read.
            try (var response = httpClient.newCall(request).execute()) {
                // Any 2xx status counts as success and its body is parsed into the result. Any
                // other status is logged by code only and becomes REGISTRATION_FAILED, so the
                // response body is not kept.
                if (response.isSuccessful()) {
                    return Result.success(JSON_MAPPER.readValue(
                            response.body().string(), PeerRegistrationResult.class));
                }
                log.error("FTN registry returned status code {}", response.code());
                return Result.fail(PeerRegistrationError.REGISTRATION_FAILED);
            }
        } catch (IOException e) {
            // The IOException covers both executing the call and reading the body, so a connection
            // dropped mid-body also reports CONNECTION_FAILED.
            log.error("Failed to connect to FTN registry at {}", peerConfiguration.getRegistryUrl(), e);
            return Result.fail(PeerRegistrationError.CONNECTION_FAILED);
        }
    }

    @Override
    public Either<PeerCertificateRenewalError, PeerRenewalResult> renew(
            CertificateSignRequest csr, PeerIdentityKey.Active activeKey) {
        var dto = new RenewCertificateRequestDto(csr.getPem());

        // The token is created before any I/O. If signing fails, no request is sent and the
        // failure becomes the renewal-specific TOKEN_CREATION_FAILED.
        var tokenResult = PeerToken.createForRegistry(activeKey);
        if (tokenResult.isLeft()) {
            return Result.fail(PeerCertificateRenewalError.TOKEN_CREATION_FAILED);
        }

        try {
            var token = tokenResult.get();
            var body = JSON_MAPPER.writeValueAsString(dto);
            var request = new Request.Builder()
                    .url(peerConfiguration.getRegistryUrl() + "/api/peer/certificate")
                    .header(PEER_TOKEN_HEADER, token)
                    .post(RequestBody.create(body, JSON))
                    .build();

            try (var response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    return Result.success(JSON_MAPPER.readValue(
                            response.body().string(), PeerRenewalResult.class));
                }
                log.error("FTN registry returned status code {} for certificate renewal", response.code());
                return Result.fail(PeerCertificateRenewalError.RENEWAL_FAILED);
            }
        } catch (IOException e) {
            log.error("Failed to connect to FTN registry at {} for certificate renewal",
                    peerConfiguration.getRegistryUrl(), e);
            return Result.fail(PeerCertificateRenewalError.CONNECTION_FAILED);
        }
    }

    @Override
    public Either<PeerCertificateRenewalError, PeerRenewalResult> renewWithUrlChange(
            CertificateSignRequest csr, PeerIdentityKey.Active activeKey, String url) {
        // Follows the same flow as renew but uses a different endpoint, and the body adds the new
        // url beside the csr. It returns the same result type and error values as renew.
        var dto = new UpdatePeerUrlRequestDto(url, csr.getPem());

        var tokenResult = PeerToken.createForRegistry(activeKey);
        if (tokenResult.isLeft()) {
            return Result.fail(PeerCertificateRenewalError.TOKEN_CREATION_FAILED);
        }

        try {
            var token = tokenResult.get();
            var body = JSON_MAPPER.writeValueAsString(dto);
            var request = new Request.Builder()
                    .url(peerConfiguration.getRegistryUrl() + "/api/peer/certificate-with-url-change")
                    .header(PEER_TOKEN_HEADER, token)
                    .post(RequestBody.create(body, JSON))
                    .build();

            try (var response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    return Result.success(JSON_MAPPER.readValue(
                            response.body().string(), PeerRenewalResult.class));
                }
                log.error("FTN registry returned status code {} for certificate renewal with URL change",
                        response.code());
                return Result.fail(PeerCertificateRenewalError.RENEWAL_FAILED);
            }
        } catch (IOException e) {
            log.error("Failed to connect to FTN registry at {} for certificate renewal with URL change",
                    peerConfiguration.getRegistryUrl(), e);
            return Result.fail(PeerCertificateRenewalError.CONNECTION_FAILED);
        }
    }

    @Override
    public Either<ClaimDomainError, RegistryClaimResult> claimDomain(
            EmailDomain domain, PeerIdentityKey.Active activeKey) {
        // A token failure maps to REGISTRY_UNAVAILABLE, the same value used for network errors and
        // unexpected statuses, so callers cannot tell these cases apart.
        var tokenResult = PeerToken.createForRegistry(activeKey);
        if (tokenResult.isLeft()) {
            return Result.fail(ClaimDomainError.REGISTRY_UNAVAILABLE);
        }

        try {
            // The domain is sent as its string value, and the same one-field record serves the
            // claim, unclaim and verify endpoints.
            var body = JSON_MAPPER.writeValueAsString(new EmailDomainClaimRequestDto(domain.getValue()));
            var request = new Request.Builder()
                    .url(peerConfiguration.getRegistryUrl() + "/api/peer/claim-email-domain")
                    .header(PEER_TOKEN_HEADER, tokenResult.get())
                    .post(RequestBody.create(body, JSON))
                    .build();

            try (var response = httpClient.newCall(request).execute()) {
                // This method branches on exact codes, unlike register. Only 200 and 201 parse a
                // body, and 409 and 400 become specific domain errors. Every other code, including
                // other 2xx codes such as 204, is reported as registry unavailable.
                return switch (response.code()) {
                    case 200, 201 -> {
                        var dto = JSON_MAPPER.readValue(
                                response.body().string(), EmailDomainClaimResponseDto.class);
                        // Status strings are matched exactly and case-sensitively. An unrecognised
                        // value, for example "approved" in lower case, falls back to PENDING with
                        // a warning instead of failing the claim.
                        var status = switch (dto.status()) {
                            case "APPROVED" -> RegistryDomainStatus.APPROVED;
                            case "INVALID" -> RegistryDomainStatus.INVALID;
                            case "PENDING" -> RegistryDomainStatus.PENDING;
                            default -> {
                                log.warn("Unknown claim status '{}' for domain '{}', treating as PENDING",
                                        dto.status(), domain.getValue());
                                yield RegistryDomainStatus.PENDING;
                            }
                        };
                        // When the response has no verificationDetails object, the result carries
                        // a null DNS challenge, so consumers must allow for null.
                        var dnsChallenge = (dto.verificationDetails() != null)
                                ? dto.verificationDetails().dnsChallenge()
                                : null;
                        yield Result.success(new RegistryClaimResult(status, dnsChallenge));
                    }
                    case 409 -> {
                        log.warn("FTN registry rejected domain '{}': owned by another peer", domain.getValue());
                        yield Result.fail(ClaimDomainError.DOMAIN_OWNED_BY_OTHER_PEER);
                    }
                    case 400 -> {
                        var responseBody = response.body().string();
                        // The 400 body is stripped of surrounding whitespace and compared with the
                        // literal PUBLIC_DOMAIN. For example, "PUBLIC_DOMAIN\n" gives
                        // PUBLIC_DOMAIN, while any other text gives INVALID_DOMAIN.
                        var error = "PUBLIC_DOMAIN".equals(responseBody.strip())
                                ? ClaimDomainError.PUBLIC_DOMAIN
                                : ClaimDomainError.INVALID_DOMAIN;
                        log.warn("FTN registry rejected domain '{}': {}", domain.getValue(), responseBody);
                        yield Result.fail(error);
                    }
                    default -> {
                        log.error("FTN registry returned unexpected status {} for domain claim",
                                response.code());
                        yield Result.fail(ClaimDomainError.REGISTRY_UNAVAILABLE);
                    }
                };
            }
        } catch (IOException e) {
            log.error("Failed to connect to FTN registry for domain claim", e);
            return Result.fail(ClaimDomainError.REGISTRY_UNAVAILABLE);
        }
    }

    @Override
    public Either<UnclaimDomainError, Void> unclaimDomain(
            EmailDomain domain, PeerIdentityKey.Active activeKey) {
        var tokenResult = PeerToken.createForRegistry(activeKey);
        if (tokenResult.isLeft()) {
            return Result.fail(UnclaimDomainError.REGISTRY_UNAVAILABLE);
        }

        try {
            var body = JSON_MAPPER.writeValueAsString(new EmailDomainClaimRequestDto(domain.getValue()));
            var request = new Request.Builder()
                    .url(peerConfiguration.getRegistryUrl() + "/api/peer/unclaim-email-domain")
                    .header(PEER_TOKEN_HEADER, tokenResult.get())
                    .post(RequestBody.create(body, JSON))
                    .build();

            try (var response = httpClient.newCall(request).execute()) {
                // Success here is decided by status alone. The body is never read, and the Right
                // holds null because the result type is Void.
                if (response.isSuccessful() || response.code() == 404) {
                    // 404 from the registry counts as success
                    return Result.success(null);
                }
                // Only 400 gets its own error. Codes such as 409 or 5xx fall through to
                // REGISTRY_UNAVAILABLE without a log line, unlike the IOException path.
                if (response.code() == 400) {
                    log.warn("FTN registry unclaim rejected for domain '{}': invalid domain", domain.getValue());
                    return Result.fail(UnclaimDomainError.INVALID_DOMAIN);
                }
                return Result.fail(UnclaimDomainError.REGISTRY_UNAVAILABLE);
            }
        } catch (IOException e) {
            log.error("Failed to connect to FTN registry for domain unclaim", e);
            return Result.fail(UnclaimDomainError.REGISTRY_UNAVAILABLE);
        }
    }

    @Override
    public Either<VerifyDnsChallengeError, VerifyDnsChallengeResult> verifyDnsChallenge(
            EmailDomain domain, PeerIdentityKey.Active activeKey) {
        var tokenResult = PeerToken.createForRegistry(activeKey);
        if (tokenResult.isLeft()) {
            return Result.fail(VerifyDnsChallengeError.REGISTRY_UNAVAILABLE);
        }

        try {
            var body = JSON_MAPPER.writeValueAsString(new EmailDomainClaimRequestDto(domain.getValue()));
            var request = new Request.Builder()
                    .url(peerConfiguration.getRegistryUrl() + "/api/peer/verify-dns-challenge")
                    .header(PEER_TOKEN_HEADER, tokenResult.get())
                    .post(RequestBody.create(body, JSON))
                    .build();

            try (var response = httpClient.newCall(request).execute()) {
                // 202 means verification was scheduled and 200 means the domain is already
                // approved; the body is ignored in both cases. Any other code, even 201 or 204, is
                // a failure.
                return switch (response.code()) {
                    case 202 -> Result.success(VerifyDnsChallengeResult.VERIFICATION_SCHEDULED);
                    case 200 -> Result.success(VerifyDnsChallengeResult.ALREADY_APPROVED);
                    default -> {
                        log.error("FTN registry returned unexpected status {} for DNS verification",
                                response.code());
                        yield Result.fail(VerifyDnsChallengeError.REGISTRY_UNAVAILABLE);
                    }
                };
            }
        } catch (IOException e) {
            log.error("Failed to connect to FTN registry for DNS verification", e);
            return Result.fail(VerifyDnsChallengeError.REGISTRY_UNAVAILABLE);
        }
    }

    /**
     * Wire records: component names become JSON field names, so renaming a component changes the
     * request or response format.
     */
    private record RegisterPeerRequestDto(String customerId, String url, String csr) {
    }

    private record RenewCertificateRequestDto(String csr) {
    }

    private record UpdatePeerUrlRequestDto(String url, String csr) {
    }

    private record EmailDomainClaimRequestDto(String domain) {
    }

    /**
     * The status string is mapped to RegistryDomainStatus, and the nested dnsChallenge is copied
     * into the claim result.
     */
    private record EmailDomainClaimResponseDto(
            String status,
            String verificationType,
            VerificationDetailsDto verificationDetails) {
    }

    private record VerificationDetailsDto(String dnsChallenge) {
    }
}
