/*
 * A point in time, held as an Instant, that all parts of the domain share.
 */
package com.dravanix.domain.commons.model;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UniformPreciseTime {

    @NonNull Instant time;

    public static UniformPreciseTime now() {
        return new UniformPreciseTime(Instant.now());
    }

    public static UniformPreciseTime from(Instant time) {
        return new UniformPreciseTime(time);
    }

    public static UniformPreciseTime from(long epochMilli) {
        return new UniformPreciseTime(Instant.ofEpochMilli(epochMilli));
    }

    public long toEpochMilli() {
        return time.toEpochMilli();
    }
}
