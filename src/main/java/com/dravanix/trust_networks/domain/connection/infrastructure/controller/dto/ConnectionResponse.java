/*
 * Builds the outward view of a Connection by unwrapping its value objects into a UUID, a URL and
 * strings for serialisation. The status is taken from the runtime subclass of the connection, not
 * from a stored field.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.net.URL;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public record ConnectionResponse(
		UUID connectionId,
		URL partnerUrl,
		@Schema(
				description = "Current status of the connection",
				allowableValues = {
						"PendingPartnerTokenConnection",
						"ReadyToTestConnection",
						"EstablishedConnection",
						"PartnerDeletedConnection"
				},
				example = "EstablishedConnection")
		String status,
		String ownToken,
		UniformPreciseTime createdAt,
		UniformPreciseTime updatedAt,
		Set<String> forwardEmailDomainNames
) {

	public static ConnectionResponse from(Connection connection) {
		// The status comes from getClass().getSimpleName(), so renaming a Connection subclass
		// changes the value the API returns and must stay in step with the allowableValues in the
		// schema annotation. Domain names are collected into a Set, so duplicate values collapse
		// and their order is not kept.
		return new ConnectionResponse(
				connection.getConnectionId().getId(),
				connection.getPartnerUrl().getUrl(),
				connection.getClass().getSimpleName(),
				connection.getOwnToken().getValue(),
				connection.getCreatedAt(),
				connection.getUpdatedAt(),
				connection.getForwardEmailDomainNames()
				          .stream()
				          .map(ForwardEmailDomainName::getValue)
				          .collect(Collectors.toSet())
		);
	}

}
