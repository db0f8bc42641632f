/*
 * JPA static metamodel for FileStatusDatabaseEntity, giving attribute names and typed handles for
 * criteria queries.
 */
package com.dravanix.dataroom.domain.file.filestatus.infrastructure;

import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(FileStatusDatabaseEntity.class)
public abstract class FileStatusDatabaseEntity_ {

    /**
     * These strings must match the entity's field names exactly.
     */
    public static final String ID = "id";
    public static final String FILE_VERSION_SET_ID = "fileVersionSetId";
    public static final String STATUS = "status";

    /**
     * The JPA provider fills these in at startup; they stay null until then, which is why they are
     * volatile.
     */
    public static volatile EntityType<FileStatusDatabaseEntity> class_;
    public static volatile SingularAttribute<FileStatusDatabaseEntity, Long> id;
    public static volatile SingularAttribute<FileStatusDatabaseEntity, UUID> fileVersionSetId;
    public static volatile SingularAttribute<FileStatusDatabaseEntity, FileStatus> status;

}
