/*
 * Turns file status changes and file restorations into activity log entries. Both listener methods
 * funnel into one private method, which looks up the file, its containing dataroom and the acting
 * user. If any of these is missing, it logs an error and stores nothing. Status events pass the
 * previous and new status names, and their log type depends on which side is NONE; restore events
 * pass null for both statuses. The dataroom, file and path data are combined into one user
 * activity request and handed to the activity log service.
 */
package com.dravanix.dataroom.domain.file.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.application.ActivityLogRequest;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequestType;
import com.dravanix.dataroom.domain.activity.application.ActivityLogService;
import com.dravanix.dataroom.domain.activity.application.ContentApiType;
import com.dravanix.dataroom.domain.commons.model.ActionTrigger;
import com.dravanix.dataroom.domain.commons.model.UserActionTrigger;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusSet;
import com.dravanix.dataroom.domain.file.model.FileRestored;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Log4j2
public class FileEventListener {

	private final DataroomContentPathResolver pathResolver;
	private final Datarooms datarooms;
	private final Files files;
	private final SecutransferUsers secutransferUsers;
	private final ActivityLogService activityLogService;

	/**
	 * For a status event, both the actor and the action trigger come from the event's user actor,
	 * and the two status enums are passed by name.
	 */
	@EventListener
	public void handleFileEvent(FileStatusSet fileSetEvent) {
		handleFileActivity(
				fileSetEvent.fileId(),
				fileSetEvent.getUserActor(),
				fileSetEvent.getWhen(),
				getActivityLogType(fileSetEvent),
				UserActionTrigger.from(fileSetEvent.getUserActor()),
				fileSetEvent.getPreviousStatus().name(),
				fileSetEvent.getStatus().name()
		);
	}

	/**
	 * For a restore, the actor is the restore trigger's triggering user, and the type is always
	 * ITEM_RESTORED with no status values.
	 */
	@EventListener
	public void handleFileEvent(FileRestored fileRestoredEvent) {
		handleFileActivity(
				fileRestoredEvent.fileId(),
				fileRestoredEvent.getRestoredTrigger().getTriggeredBy(),
				fileRestoredEvent.getWhen(),
				ActivityLogRequestType.ITEM_RESTORED,
				fileRestoredEvent.getRestoredTrigger(),
				null,
				null
		);
	}

	private void handleFileActivity(
			FileId fileId,
			UserActor userActor,
			UniformPreciseTime when,
			ActivityLogRequestType type,
			ActionTrigger actionTrigger,
			String previousStatus,
			String newStatus
	) {
		// Each failed lookup only logs and returns, so a missing file, dataroom or user drops the
		// activity without throwing back to the event publisher.
		var file = this.files.findById(fileId).orElse(null);

		if (file == null) {
			log.error("File with id {} not found", fileId);

			return;
		}

		var dataroom = this.datarooms.findBy(file.getContainingDataroomId());

		if (dataroom.isEmpty()) {
			log.error("Dataroom with id {} not found", file.getContainingDataroomId());

			return;
		}

		// The user lookup only confirms that the user exists; the user it finds is not used
		// afterwards.
		if (this.secutransferUsers.findBy(userActor.userId()).isEmpty()) {
			log.error("User with id {} not found", userActor.userId());

			return;
		}

		// The file version set id, not the file id, is logged as the content id, and the path is
		// resolved from the file information id.
		var activityLogRequest = ActivityLogRequest.userActivityFrom(
				dataroom.get().getId(),
				dataroom.get().getName(),
				file.getFileVersionSetId().getId(),
				file.getName(),
				pathResolver.resolvePathFor(file.getFileInformation().getId()),
				ContentApiType.FILE,
				when,
				userActor,
				type,
				actionTrigger.getTrace(),
				actionTrigger.getActivityTriggerType(),
				previousStatus,
				newStatus
		);

		this.activityLogService.storeActivity(activityLogRequest);
	}

	/**
	 * Example: NONE to any status gives STATUS_SET, a status to NONE gives STATUS_REMOVED, and any
	 * other pair gives STATUS_CHANGED; NONE to NONE hits the first check and gives STATUS_SET.
	 */
	private ActivityLogRequestType getActivityLogType(FileStatusSet fileSetEvent) {
		if (fileSetEvent.getPreviousStatus() == FileStatus.NONE) {
			return ActivityLogRequestType.STATUS_SET;
		}

		if (fileSetEvent.getStatus() == FileStatus.NONE) {
			return ActivityLogRequestType.STATUS_REMOVED;
		}

		return ActivityLogRequestType.STATUS_CHANGED;
	}
}
