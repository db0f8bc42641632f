/*
 * A record wrapping a TraceId; newTrace creates one around a fresh id.
 */
package com.dravanix.dataroom.domain.commons.model;

public record Trace(TraceId id) {
    public static Trace newTrace() {
        return new Trace(TraceId.newTraceId());
    }
}
