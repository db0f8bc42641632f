/*
 * Stored capabilities: schema version, update time in epoch milliseconds, and feature names
 * grouped by group.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import java.util.List;
import java.util.Map;

public record PartnerCapabilitiesDbDto(int schemaVersion, long updatedAt, Map<String, List<String>> features) {
}
