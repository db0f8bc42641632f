/*
 * The features a server offers, with the schema version of the list and when it was made. The
 * second factory reads the wire and stored form: feature names grouped by group.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Capabilities {
    int schemaVersion;
    @NonNull UniformPreciseTime updatedAt;
    @NonNull Set<Feature> features;

    public static Capabilities from(final int schemaVersion, final UniformPreciseTime updatedAt, final Set<Feature> features) {
        return new Capabilities(schemaVersion, updatedAt, Set.copyOf(features));
    }

    public static Capabilities from(final int schemaVersion, final long updatedAt, final Map<String, List<String>> features) {
        return from(schemaVersion, UniformPreciseTime.from(updatedAt), features.entrySet().stream()
                .flatMap(group -> group.getValue().stream().map(name -> Feature.of(group.getKey(), name)))
                .collect(Collectors.toSet()));
    }
}
