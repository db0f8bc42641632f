/*
 * Turns a Capabilities model into a serialisable shape: the schema version, the update time as
 * epoch milliseconds, and feature names grouped by their group key.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.controller.dto;

import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record CapabilityDto(
		int schemaVersion,
		long updatedAt,
		Map<String, List<String>> features
) {

	public static CapabilityDto from(Capabilities capabilities) {
		Map<String, List<String>> featureList = new HashMap<>();
		for (Feature feature : capabilities.getFeatures()) {
			// Groups names by feature group. For example, features (a,x), (a,y) and (b,z) give
			// {a:[x,y], b:[z]}. Duplicate names are kept, and the order of keys in the map is
			// unspecified.
			featureList.computeIfAbsent(feature.group(),
					              s -> new ArrayList<>())
			           .add(feature.name());
		}
		return new CapabilityDto(
				capabilities.getSchemaVersion(),
				capabilities.getUpdatedAt().toEpochMilli(),
				featureList
		);
	}

}
