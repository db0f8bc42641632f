/*
 * Static JPA metamodel for ActivityDatabaseEntity, letting Criteria queries refer to its
 * attributes in a typed form or by constant name. The JPA provider fills the static attribute
 * fields when the persistence unit starts, and the string constants give the same attribute names
 * for string-based lookups.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.ActivityLogType;
import com.dravanix.dataroom.domain.activity.model.ContentType;
import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

/**
 * Until the provider has initialised the persistence unit, class_ and every SingularAttribute
 * field stay null, so they must not be read during static initialisation or before the entity
 * manager factory exists.
 */
@StaticMetamodel(ActivityDatabaseEntity.class)
public abstract class ActivityDatabaseEntity_ {

  /**
   * Each constant must equal the Java field name in ActivityDatabaseEntity, not the column name;
   * ACTIVITY_VALUE, for example, is "activityValue" although the column is ACTIVITYVALUE.
   */
  public static final String ID = "id";
  public static final String DATAROOM_ID = "dataroomId";
  public static final String DATAROOM_NAME = "dataroomName";
  public static final String CONTENT_ID = "contentId";
  public static final String CONTENT_NAME = "contentName";
  public static final String CONTENT_PATH = "contentPath";
  public static final String CONTENT_TYPE = "contentType";
  public static final String EVENT_TYPE = "eventType";
  public static final String HAPPENED_AT = "happenedAt";
  public static final String USER_ID = "userId";
  public static final String USER_EMAIL = "userEmail";
  public static final String PREVIOUS_VALUE = "previousValue";
  public static final String ACTIVITY_VALUE = "activityValue";
  public static final String TRACE_ID = "traceId";
  public static final String ACTIVITY_TRIGGER_TYPE = "activityTriggerType";


  /**
   * @see com.dravanix.dataroom.domain.activity.infrastructure.ActivityDatabaseEntity
   **/
  public static volatile EntityType<ActivityDatabaseEntity> class_;

  /**
   * Typed as the wrapper Long because metamodel generics cannot use primitives, even though the
   * entity declares a primitive long.
   */
  public static volatile SingularAttribute<ActivityDatabaseEntity, Long> id;
  public static volatile SingularAttribute<ActivityDatabaseEntity, UUID> dataroomId;
  public static volatile SingularAttribute<ActivityDatabaseEntity, String> dataroomName;
  public static volatile SingularAttribute<ActivityDatabaseEntity, UUID> contentId;
  public static volatile SingularAttribute<ActivityDatabaseEntity, String> contentName;
  public static volatile SingularAttribute<ActivityDatabaseEntity, String> contentPath;
  public static volatile SingularAttribute<ActivityDatabaseEntity, ContentType> contentType;
  public static volatile SingularAttribute<ActivityDatabaseEntity, ActivityLogType> eventType;
  public static volatile SingularAttribute<ActivityDatabaseEntity, Instant> happenedAt;
  public static volatile SingularAttribute<ActivityDatabaseEntity, UUID> userId;
  public static volatile SingularAttribute<ActivityDatabaseEntity, String> userEmail;
  public static volatile SingularAttribute<ActivityDatabaseEntity, String> previousValue;
  /**
   * Corresponds to the field the entity constructor fills from its value parameter, so queries on
   * the stored value go through activityValue.
   */
  public static volatile SingularAttribute<ActivityDatabaseEntity, String> activityValue;
  public static volatile SingularAttribute<ActivityDatabaseEntity, UUID> traceId;
  /**
   * volatile makes the reference the provider assigns at startup visible to all threads that later
   * build queries.
   */
  public static volatile SingularAttribute<ActivityDatabaseEntity, ActivityTriggerType> activityTriggerType;

}
