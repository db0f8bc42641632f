/*
 * Fetches a partner's capabilities over HTTP and converts them to the domain model. It gets a
 * connector either from a PartnerServerConnector or from a URL and opaque token. It then parses a
 * GET to the capability endpoint as JSON. Any failure is logged where it occurs and becomes an
 * empty Optional rather than an exception. This covers connector creation, status, transport and
 * parsing.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.http;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.application.PartnerCapabilitiesPort;
import com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto.CapabilityDto;
import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

import java.io.IOException;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import okhttp3.Request;

import org.springframework.stereotype.Service;

import tools.jackson.databind.json.JsonMapper;

@Service
@Log4j2
@RequiredArgsConstructor
public class PartnerCapabilityClient implements PartnerCapabilitiesPort {

    /**
     * This class has its own default mapper, separate from the one in the HTTP client.
     */
    private static final JsonMapper JSON_MAPPER = JsonMapper.builder()
        .build();

    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;

    @Override
    public Optional<Capabilities> load(PartnerServerConnector connector) {
        var clientTry = connectorToPartnerServerProvider.create(connector);
        // A connector creation failure, e.g. a peer token that cannot be made, returns empty
        // without sending a request.
        if (Result.hasFailed(clientTry)) {
            return Optional.empty();
        } else {
            return loadAndMap(clientTry.get());
        }
    }

    @Override
    public Optional<Capabilities> load(PartnerUrl partnerUrl, OpaqueToken partnerToken) {
        // This provider path always returns a client directly, so there is no failure to check.
        var client = connectorToPartnerServerProvider.create(partnerUrl.getUrl().toString(), partnerToken.getValue());
        return loadAndMap(client);
    }

    private Optional<Capabilities> loadAndMap(ConnectorToPartnerServer httpClient) {
        // The mapping runs only when a DTO was parsed, and it uses the same factory as the stored
        // form.
        return load(httpClient).map(dto -> Capabilities.from(dto.schemaVersion(), dto.updatedAt(), dto.features()));
    }

    private Optional<CapabilityDto> load(ConnectorToPartnerServer httpClient) {
        final var result = httpClient.<String, CapabilityDto>executeRequest(
            "/api/trustnetworks/v1/capability",
            new Request.Builder().get(),
            (response) -> {
                // The error mapper logs the status and body; catching NullPointerException covers
                // a missing body.
                try {
                    final var body = response.body().string();
                    log.warn("Loading partner capability failed with status: {} and body: {}", response.code(), body);
                    return body;
                } catch (IOException | NullPointerException e) {
                    log.warn("Loading partner capability failed with status: {} and exception: {}", response.code(), e.getMessage());
                    return "";
                }
            },
            (response) -> {
                // Read or parse failures, including a null body, are logged and mapped to null
                // instead of failing the call.
                try {
                    final var body = response.body().string();
                    return JSON_MAPPER.readValue(body, CapabilityDto.class);
                } catch (IOException | NullPointerException e) {
                    log.warn("Loading partner capability failed with status: {} and exception: {}", response.code(), e.getMessage());
                }
                return null;
            });
        if (result.wasSuccessfulWithResponse()) {
            // ofNullable turns the null from a failed parse into empty.
            return Optional.ofNullable(result.getSuccess());
        } else {
            // Error statuses and transport failures both end here.
            log.warn("Loading partner capability failed with exception", result.getException());
            return Optional.empty();
        }
    }
}
