/*
 * Immutable wrapper around an Instant derived from a deletion period.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import static java.time.Duration.ofDays;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletionDate {
	Instant date;

	/**
	 * This overload moves backwards: a 30-day period yields the instant 30 days before now, read
	 * from the system clock.
	 */
	public static DeletionDate from(DeletionPeriod deletionPeriod) {
		var now = Instant.now();
		return new DeletionDate(now.minus(ofDays(deletionPeriod.getDeletionPeriodInDays())));
	}

	/**
	 * This overload moves forwards from the given time. Duration.ofDays counts each day as exactly
	 * 24 hours, so calendar and daylight-saving shifts are ignored.
	 */
	public static DeletionDate from(DeletionPeriod deletionPeriod, UniformPreciseTime fileInSystemSince) {
		return new DeletionDate(fileInSystemSince.getTime().plus(ofDays(deletionPeriod.getDeletionPeriodInDays())));
	}
}
