/*
 * Declares the JPA static metamodel of FileDatabaseEntity, giving type-checked attribute handles
 * and name constants for building criteria queries against it. The String constants give each
 * persistent field's name to APIs that take attribute names. The volatile SingularAttribute fields
 * are set by the JPA provider when the persistence unit starts, and they stay null before that.
 * Each entry must match a field of FileDatabaseEntity exactly in name and type, so adding,
 * renaming or retyping a field there needs the same change here.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.file.model.UploadSource;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.time.Instant;
import java.util.UUID;

@StaticMetamodel(FileDatabaseEntity.class)
public abstract class FileDatabaseEntity_ {

  /**
   * Each value is the Java field name, not the column name; for example, FILE_VERSION_SET_ID is
   * fileVersionSetId while its column is FILEVERSIONSETID.
   */
  public static final String ID = "id";
  public static final String FILE_VERSION_SET_ID = "fileVersionSetId";
  public static final String FILE_ID = "fileId";
  public static final String FILE_VERSION = "fileVersion";
  public static final String STATE = "state";
  public static final String NAME = "name";
  public static final String INTENDED_FOR_SHARING_AT = "intendedForSharingAt";
  public static final String SHARED_AT = "sharedAt";
  public static final String SHARER = "sharer";
  public static final String CONTAINING_DATAROOM = "containingDataroom";
  public static final String PARENT_ID = "parentId";
  public static final String SIZE = "size";
  public static final String CONTENT_SIZE = "contentSize";
  public static final String FILE_SYSTEM_LAST_MODIFIED = "fileSystemLastModified";
  public static final String LAST_MODIFIED_BY = "lastModifiedBy";
  public static final String UPLOADED_AT = "uploadedAt";
  public static final String MADE_ACCESSIBLE_AT = "madeAccessibleAt";
  public static final String REVIEW_RESULT = "reviewResult";
  public static final String UPLOAD_SOURCE = "uploadSource";
  public static final String DELETION_ID = "deletionId";
  public static final String CHUNK_SIZE_IN_BYTE = "chunkSizeInByte";

  /**
   * Handle for the entity type itself, set at bootstrap together with the attribute handles below.
   */
  public static volatile EntityType<FileDatabaseEntity> class_;

  /**
   * Primitive long fields of the entity, such as id, fileVersion and size, are declared with Long
   * here, because generic type arguments must be reference types.
   */
  public static volatile SingularAttribute<FileDatabaseEntity, Long> id;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> fileVersionSetId;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> fileId;
  public static volatile SingularAttribute<FileDatabaseEntity, Long> fileVersion;
  public static volatile SingularAttribute<FileDatabaseEntity, FileState> state;
  public static volatile SingularAttribute<FileDatabaseEntity, String> name;
  public static volatile SingularAttribute<FileDatabaseEntity, Instant> intendedForSharingAt;
  public static volatile SingularAttribute<FileDatabaseEntity, Instant> sharedAt;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> sharer;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> containingDataroom;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> parentId;
  public static volatile SingularAttribute<FileDatabaseEntity, Long> size;
  public static volatile SingularAttribute<FileDatabaseEntity, Long> contentSize;
  public static volatile SingularAttribute<FileDatabaseEntity, Instant> fileSystemLastModified;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> lastModifiedBy;
  public static volatile SingularAttribute<FileDatabaseEntity, Instant> uploadedAt;
  public static volatile SingularAttribute<FileDatabaseEntity, Instant> madeAccessibleAt;
  /**
   * Enum attributes carry their enum type, so criteria comparisons on them take FileState,
   * ReviewResult or UploadSource constants rather than the strings stored in the columns.
   */
  public static volatile SingularAttribute<FileDatabaseEntity, ReviewResult> reviewResult;
  public static volatile SingularAttribute<FileDatabaseEntity, UploadSource> uploadSource;
  public static volatile SingularAttribute<FileDatabaseEntity, UUID> deletionId;
  public static volatile SingularAttribute<FileDatabaseEntity, Long> chunkSizeInByte;
}
