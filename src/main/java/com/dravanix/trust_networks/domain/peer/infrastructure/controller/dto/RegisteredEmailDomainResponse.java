/*
 * Turns domain-model email domain registrations into a flat list of API entries for an
 * OpenAPI-documented response. Each entry gets a status string from its concrete subtype. It gets
 * the DNS challenge value and the last verification error only where that subtype has them.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure.controller.dto;

import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.ActiveEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.ErrorEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.RejectedEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.RegisteredEmailDomain.RequestedEmailDomain;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

public record RegisteredEmailDomainResponse(
        List<Entry> domains
) {
    /**
     * Published as RegisteredEmailDomainEntry in the generated schema, and status is limited to
     * the four strings that from can produce.
     */
    @Schema(name = "RegisteredEmailDomainEntry")
    public record Entry(
            @Schema(requiredMode = Schema.RequiredMode.REQUIRED) UUID id,
            @Schema(requiredMode = Schema.RequiredMode.REQUIRED) String domain,
            @Schema(requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = {"REQUESTED", "ACTIVE", "ERROR", "REJECTED"}) String status,
            @Schema(requiredMode = Schema.RequiredMode.NOT_REQUIRED) @Nullable String dnsChallengeValue,
            @Schema(requiredMode = Schema.RequiredMode.NOT_REQUIRED) @Nullable String lastVerificationError
    ) {
        public static Entry from(RegisteredEmailDomain domain) {
            // There is no default branch, so the compiler requires these four cases to cover every
            // RegisteredEmailDomain. A new subtype fails to compile here.
            String status = switch (domain) {
                case RequestedEmailDomain _ -> "REQUESTED";
                case ActiveEmailDomain _ -> "ACTIVE";
                case ErrorEmailDomain _ -> "ERROR";
                case RejectedEmailDomain _ -> "REJECTED";
            };

            // Only Requested and Error domains expose a challenge value, so Active and Rejected
            // get null.
            String dnsValue = switch (domain) {
                case RequestedEmailDomain r -> r.getDnsChallengeValue();
                case ErrorEmailDomain e -> e.getDnsChallengeValue();
                default -> null;
            };

            // Only Error and Rejected domains keep a verification error. For example, an
            // ErrorEmailDomain ends with status ERROR and both optional fields filled, while an
            // ActiveEmailDomain has both null.
            String lastError = switch (domain) {
                case ErrorEmailDomain e -> e.getLastVerificationError();
                case RejectedEmailDomain r -> r.getLastVerificationError();
                default -> null;
            };

            return new Entry(domain.getId().getId(), domain.getDomain().getValue(), status, dnsValue, lastError);
        }
    }

    /**
     * Keeps the input order, and an empty list gives an empty, unmodifiable domains list.
     */
    public static RegisteredEmailDomainResponse from(List<RegisteredEmailDomain> domains) {
        return new RegisteredEmailDomainResponse(domains.stream().map(Entry::from).toList());
    }
}
