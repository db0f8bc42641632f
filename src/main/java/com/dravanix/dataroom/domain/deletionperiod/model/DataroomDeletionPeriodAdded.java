/*
 * Immutable dataroom event recording that a deletion period was added, with the acting user, the
 * time and the new length in days.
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
public class DataroomDeletionPeriodAdded implements DataroomEvent {
	@NonNull
	UUID eventId = randomUUID();

	@NonNull
	UniformPreciseTime when;

	@NonNull
	UUID dataroomId;

	@NonNull
	SecutransferUserId secutransferUserId;

	@NonNull
	Integer newDeletionPeriodInDays;

	/**
	 * This is the only way to build the event, because the constructor is private; it stamps the
	 * current time.
	 */
	public static DataroomDeletionPeriodAdded now(
			UUID dataroomId,
			SecutransferUserId secutransferUserId,
			Integer newDeletionPeriodInDays
	) {
		return new DataroomDeletionPeriodAdded(
				UniformPreciseTime.now(),
				dataroomId,
				secutransferUserId,
				newDeletionPeriodInDays
		);
	}
}
