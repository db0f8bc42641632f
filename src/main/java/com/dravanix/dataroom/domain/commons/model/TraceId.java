/*
 * A record wrapping a UUID; newTraceId draws a new random UUID on every call.
 */
package com.dravanix.dataroom.domain.commons.model;

import java.util.UUID;

public record TraceId(UUID id) {
    public static TraceId newTraceId() {
        return new TraceId(UUID.randomUUID());
    }
}
