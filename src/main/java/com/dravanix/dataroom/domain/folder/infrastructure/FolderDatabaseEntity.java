/*
 * JPA entity that stores one folder as a row of table FOLDERDATABASEENTITY, flattening the domain
 * value objects (FolderId, ParentId, DataroomId, name, user id, times, deletion id) into UUIDs,
 * Instants and a String. The package-private constructor is the write path from domain values to
 * columns. DomainModelMapper in FolderDatabaseRepository rebuilds a Folder from the getters, so
 * the two must change together when a field is added. Rows are held in Hibernate's second-level
 * cache with read-write concurrency.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderState;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.persistence.Cacheable;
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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "FOLDERDATABASEENTITY")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
public class FolderDatabaseEntity {

    /**
     * Surrogate key filled in by the identity column on insert and 0 until the row is persisted;
     * it is separate from folderId, which is the domain identity every repository lookup uses.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "CREATEDATE")
    private Instant createdAt;
    @Column(name = "FOLDERID")
    private UUID folderId;
    @Column(name = "PARENTID")
    private UUID parentId;
    @Column(name = "DATAROOMID")
    private UUID dataroomId;
    private String name;
    @Column(name = "CREATEDBYSECUTRANSFERUSERID")
    private UUID createdBySecutransferUserId;
    @Column(name = "LASTMODIFIED")
    private Instant lastModified;
    @Column(name = "DELETIONID")
    private UUID deletionId;
    /**
     * Stored as the enum constant's name, so renaming a FolderState constant changes which stored
     * rows match it, while reordering the constants does not.
     */
    @Column(name = "STATUS")
    @Enumerated(EnumType.STRING)
    private FolderState status;

    @SuppressWarnings("DuplicatedCode")
    FolderDatabaseEntity(FolderId id,
                         UniformPreciseTime createdAt,
                         ParentId parentId,
                         DataroomId dataroomId,
                         FileSystemCompatibleName name,
                         SecutransferUserId createdBySecutransferUserId,
                         UniformPreciseTime lastModified,
                         DeletionId deletionId,
                         FolderState status
    ) {
        this.folderId = id.getId();
        this.createdAt = createdAt.getTime();
        // Only the raw UUID of the parent is kept; on read, ParentId.from combines it with
        // dataroomId to rebuild the typed parent.
        this.parentId = parentId.getRawParentId().getId();
        this.dataroomId = dataroomId.getId();
        this.name = name.getName();
        this.createdBySecutransferUserId = createdBySecutransferUserId.getId();
        this.lastModified = lastModified.getTime();
        this.deletionId = deletionId.getId();
        this.status = status;
    }

}
