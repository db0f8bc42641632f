/*
 * Maps one row of the ACTIVITY_LOG table: a recorded event with its dataroom, content, acting
 * user, old and new values, trace id and trigger type. Names such as the dataroom name, user email
 * and content path are stored as copied strings next to their ids, so a row keeps what was current
 * when it was written.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.ActivityLogType;
import com.dravanix.dataroom.domain.activity.model.ContentType;
import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "ACTIVITY_LOG")
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class ActivityDatabaseEntity {

  /**
   * Leaves id out so the database assigns it on insert. The parameter named value is stored in
   * activityValue, the field behind the ACTIVITYVALUE column.
   */
  public ActivityDatabaseEntity(UUID dataroomId, String dataroomName, UUID contentId,
      String contentName, String contentPath, ContentType contentType,
      ActivityLogType eventType,
      Instant happenedAt, UUID userId, String userEmail, String previousValue, String value,
      UUID traceId, ActivityTriggerType activityTriggerType) {
    this.dataroomId = dataroomId;
    this.dataroomName = dataroomName;
    this.contentId = contentId;
    this.contentName = contentName;
    this.contentPath = contentPath;
    this.contentType = contentType;
    this.eventType = eventType;
    this.happenedAt = happenedAt;
    this.userId = userId;
    this.userEmail = userEmail;
    this.previousValue = previousValue;
    this.activityValue = value;
    this.traceId = traceId;
    this.activityTriggerType = activityTriggerType;
  }

  /**
   * IDENTITY lets the database generate the key at insert time. Because the type is primitive, an
   * unsaved entity holds 0, not null.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;


  /**
   * Column names are spelled out explicitly and must match the table exactly; some use underscores
   * (DATAROOM_ID) and some do not (HAPPENEDAT, USERID).
   */
  @Column(name = "DATAROOM_ID")
  private UUID dataroomId;

  @Column(name = "DATAROOM_NAME")
  private String dataroomName;

  @Column(name = "CONTENT_ID")
  private UUID contentId;

  @Column(name = "CONTENT_NAME")
  private String contentName;

  @Column(name = "CONTENT_PATH")
  private String contentPath;

  /**
   * STRING storage writes the enum constant's name, so reordering constants is harmless, but
   * renaming one leaves existing rows unreadable.
   */
  @Column(name = "CONTENT_TYPE")
  @Enumerated(EnumType.STRING)
  private ContentType contentType;

  @Column(name = "EVENT_TYPE")
  @Enumerated(EnumType.STRING)
  private ActivityLogType eventType;

  @Column(name = "HAPPENEDAT")
  private Instant happenedAt;

  @Column(name = "USERID")
  private UUID userId;

  @Column(name = "USEREMAIL")
  private String userEmail;

  @Column(name = "PREVIOUSVALUE")
  private String previousValue;

  @Column(name = "ACTIVITYVALUE")
  private String activityValue;

  @Column(name = "TRACE_ID")
  private UUID traceId;

  @Column(name = "TRIGGER_TYPE")
  @Enumerated(EnumType.STRING)
  private ActivityTriggerType activityTriggerType;

}
