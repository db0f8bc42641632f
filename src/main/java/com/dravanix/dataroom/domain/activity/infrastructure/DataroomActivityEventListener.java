/*
 * Records dataroom restorations and soft deletions in the activity log. Spring picks one of the
 * two handleDataroomEvent overloads by the event's parameter type. Each overload builds one
 * ActivityLogRequest in which the dataroom is both the dataroom and the logged content, then
 * passes it to activityLogService. The listener holds no state apart from that service.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequest;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequestType;
import com.dravanix.dataroom.domain.activity.application.ActivityLogService;
import com.dravanix.dataroom.domain.activity.application.ContentApiType;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDTO;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomRestored;
import com.dravanix.dataroom.domain.dataroom.model.DataroomSoftDeleted;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Listens to dataroom-specific domain events and translates them into activity log requests.
 * Handles dataroom restoration and dataroom soft deletion events, delegating storage to the
 * {@link ActivityLogService}.
 */
@RequiredArgsConstructor
@Component
public class DataroomActivityEventListener {

  private final ActivityLogService activityLogService;

  /**
   * Handles a {@link DataroomRestored} event by storing an activity log
   * entry capturing the restoration.
   *
   * @param dataroomRestored the event produced when a deleted dataroom is restored
   */
  @DataroomAsync
  @EventListener
  public void handleDataroomEvent(DataroomRestored dataroomRestored) {
    // The event carries a raw id that is wrapped here, and its UUID is also used as the content id
    // below.
    DataroomId dataroomId = DataroomId.from(dataroomRestored.getDataroomId());
    FileSystemCompatibleName dataroomName = dataroomRestored.getDataroomName();
    RestoreTrigger trigger = dataroomRestored.getTrigger();
    // Built as a user activity of type ITEM_RESTORED; the restore trigger supplies the acting
    // party, the trace and the trigger type.
    ActivityLogRequest activityLogRequest = ActivityLogRequest.userActivityFrom(
        dataroomId,
        dataroomName,
        dataroomId.getId(), // Use the dataroom's UUID
        dataroomName,
        dataroomRestored.getDataroomPath(),
        ContentApiType.DATAROOM,
        dataroomRestored.getWhen(),
        trigger.getTriggeredBy(),
        ActivityLogRequestType.ITEM_RESTORED,
        trigger.getTrace(),
        trigger.getActivityTriggerType(),
        null,
        null
    );
    activityLogService.storeActivity(activityLogRequest);
  }

  /**
   * Handles a {@link DataroomSoftDeleted} event by recording the soft
   * deletion in the activity log.
   *
   * @param dataroomSoftDeleted the event produced when a dataroom is soft-deleted
   */
  @DataroomAsync
  @EventListener
  public void handleDataroomEvent(DataroomSoftDeleted dataroomSoftDeleted) {
    // Every value comes from the event's DataroomDTO: its dataroomId identifies the dataroom, and
    // its uuid is logged as the content id.
    DataroomDTO dataroom = dataroomSoftDeleted.getDataroomDTO();
    // Uses the softDeletion factory, the same one the file handler uses for deleted files, with
    // DATAROOM as the content type and the original path taken from the DTO.
    ActivityLogRequest activityLogRequest = ActivityLogRequest.softDeletion(
        dataroom.dataroomId(),
        dataroom.name(),
        dataroom.uuid(),
        dataroom.name(),
        dataroom.originalPath(),
        ContentApiType.DATAROOM,
        dataroomSoftDeleted.getWhen(),
        dataroomSoftDeleted.getTrigger(),
        dataroomSoftDeleted.getTrigger().getTrace(),
        null,
        null
    );
    activityLogService.storeActivity(activityLogRequest);
  }
}
