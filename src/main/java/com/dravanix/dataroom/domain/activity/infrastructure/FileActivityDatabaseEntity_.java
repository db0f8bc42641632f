/*
 * Static JPA metamodel for FileActivityDatabaseEntity, usable for type-checked Criteria queries
 * and sorting over its attributes. The String constants give each attribute's Java field name. The
 * persistence provider fills the volatile attribute fields when it starts up, so they are null
 * until then.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivityActor;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivityType;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(FileActivityDatabaseEntity.class)
public abstract class FileActivityDatabaseEntity_ {

	public static final String ID = "id";
	public static final String FILE_VERSION_SET_ID = "fileVersionSetId";
	public static final String FILE_ID = "fileId";
	public static final String FILE_VERSION = "fileVersion";
	public static final String FILE_NAME = "fileName";
	public static final String FILE_PATH = "filePath";
	public static final String DATAROOM_NAME = "dataroomName";
	public static final String USER_EMAIL = "userEmail";
	public static final String USER_ID = "userId";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	public static final String HAPPENED_AT = "happenedAt";
	public static final String TYPE = "type";
	public static final String ACTOR = "actor";
	public static final String DATAROOM_ID = "dataroomId";

	/**
	 * Declared volatile so that values assigned during the provider's bootstrap become visible to
	 * threads that later build queries.
	 */
	public static volatile EntityType<FileActivityDatabaseEntity> class_;
	/**
	 * id and fileVersion are typed Long because metamodel attributes use the boxed form of the
	 * entity's primitive long fields.
	 */
	public static volatile SingularAttribute<FileActivityDatabaseEntity, Long> id;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, UUID> fileVersionSetId;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, UUID> fileId;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, Long> fileVersion;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, String> fileName;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, String> filePath;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, String> dataroomName;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, String> userEmail;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, UUID> userId;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, String> firstName;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, String> lastName;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, Instant> happenedAt;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, FileActivityType> type;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, FileActivityActor> actor;
	public static volatile SingularAttribute<FileActivityDatabaseEntity, UUID> dataroomId;

}
