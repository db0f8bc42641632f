/*
 * Immutable dataroom event recording a change of deletion period, holding both the previous and
 * the new length in days along with the acting user and the time.
 */
package com.dravanix.dataroom.domain.deletionperiod.model;

import static java.util.UUID.randomUUID;

import com.dravanix.dataroom.domain.dataroom.model.DataroomEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomDeletionPeriodUpdated implements DataroomEvent {
	@NonNull
	UUID eventId = randomUUID();

	@NonNull
	UniformPreciseTime when;

	@NonNull
	UUID dataroomId;

	@NonNull
	SecutransferUserId secutransferUserId;

	@NonNull
	Integer previousDeletionPeriodInDays;

	@NonNull
	Integer newDeletionPeriodInDays;

	/**
	 * Both lengths are Integers, so swapping previous and new at a call site would compile; the
	 * order here must match the field order used by the constructor.
	 */
	public static DataroomDeletionPeriodUpdated now(
			UUID dataroomId,
			SecutransferUserId secutransferUserId,
			Integer previousDeletionPeriod,
			Integer newDeletionPeriodInDays
	) {
		return new DataroomDeletionPeriodUpdated(
				UniformPreciseTime.now(),
				dataroomId,
				secutransferUserId,
				previousDeletionPeriod,
				newDeletionPeriodInDays
		);
	}

}
