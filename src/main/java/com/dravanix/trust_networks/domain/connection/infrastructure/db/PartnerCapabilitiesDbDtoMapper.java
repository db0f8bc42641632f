/*
 * Converts domain capabilities to and from their stored form. Converting to storage groups feature
 * names by group and sorts each group, so equal feature sets give equal stored values whatever
 * their input order.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import com.dravanix.trust_networks.domain.connection.model.Capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PartnerCapabilitiesDbDtoMapper {

    private PartnerCapabilitiesDbDtoMapper() {
    }

    public static PartnerCapabilitiesDbDto toDto(Capabilities capabilities) {
        final var map = new HashMap<String, List<String>>();
        capabilities.getFeatures().forEach(feature -> {
            map.computeIfAbsent(feature.group(), s -> new ArrayList<>())
                .add(feature.name());
        });
        // Sorting and then copying makes each list immutable; e.g. features a/y and a/x become {a:
        // [x, y]}. Duplicate names are kept.
        map.replaceAll((s, list) -> {
            list.sort(String::compareTo);
            return List.copyOf(list);
        });
        return new PartnerCapabilitiesDbDto(capabilities.getSchemaVersion(), capabilities.getUpdatedAt().toEpochMilli(), map);
    }

    public static Capabilities toCapabilities(PartnerCapabilitiesDbDto dto) {
        return Capabilities.from(dto.schemaVersion(), dto.updatedAt(), dto.features());
    }

}
