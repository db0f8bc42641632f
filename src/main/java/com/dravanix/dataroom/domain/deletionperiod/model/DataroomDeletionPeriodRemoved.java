/*
 * Immutable dataroom event recording that a deletion period was removed, with the acting user, the
 * time and the length in days the period had before.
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
public class DataroomDeletionPeriodRemoved implements DataroomEvent {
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

	/**
	 * The private constructor leaves this factory as the only entry point; it stamps the current
	 * time.
	 */
	public static DataroomDeletionPeriodRemoved now(
			UUID dataroomId,
			SecutransferUserId secutransferUserId,
			Integer previousDeletionPeriodInDays
	) {
		return new DataroomDeletionPeriodRemoved(
				UniformPreciseTime.now(),
				dataroomId,
				secutransferUserId,
				previousDeletionPeriodInDays
		);
	}
}
