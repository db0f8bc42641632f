/*
 * JPA static metamodel for the closure entity, used to build type-checked Criteria queries and
 * sort or filter by attribute name. The string constants hold the attribute names. The volatile
 * attribute fields are filled in by the persistence provider at bootstrap and stay null until
 * then.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(FolderClosureDatabaseEntity.class)
public abstract class FolderClosureDatabaseEntity_ {
    /**
     * These values must match the entity's field names, not its column names.
     */
    public static final String ID = "id";
    public static final String DESCENDANT_FOLDER_ID = "descendantFolderId";
    public static final String ANCESTOR_FOLDER_ID = "ancestorFolderId";
    public static final String LEVEL = "level";

    /**
     * Read these only after the persistence unit has started, since before that they are null.
     */
    public static volatile EntityType<FolderClosureDatabaseEntity> class_;
    public static volatile SingularAttribute<FolderClosureDatabaseEntity, Long> id;
    public static volatile SingularAttribute<FolderClosureDatabaseEntity, UUID> descendantFolderId;
    public static volatile SingularAttribute<FolderClosureDatabaseEntity, UUID> ancestorFolderId;
    public static volatile SingularAttribute<FolderClosureDatabaseEntity, Short> level;
}
