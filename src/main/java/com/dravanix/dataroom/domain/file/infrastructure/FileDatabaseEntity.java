/*
 * Persists one version of a dataroom file as a flat row of the FILEDATABASEENTITY table. The
 * package-private constructor takes domain value objects and unwraps each one into a UUID, long,
 * String or Instant column, so the row holds no domain types. When rows are loaded, JPA rebuilds
 * instances through the protected no-arg constructor and the Lombok-generated accessors. Rows are
 * also kept in Hibernate's second-level cache with read-write concurrency, so changes made through
 * Hibernate update or lock the cached copy.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FileContentSize;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.FileTransferSize;
import com.dravanix.dataroom.domain.file.model.ReviewResult;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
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
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "FILEDATABASEENTITY")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
public class FileDatabaseEntity {

    /**
     * Assigned by the database identity column on insert; being primitive, it reads 0 until the
     * entity has been persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "FILEVERSIONSETID")
    private UUID fileVersionSetId;

    @Column(name = "FILEID")
    private UUID fileId;

    @Column(name = "FILEVERSION")
    private long fileVersion;

    /**
     * Stored as the constant's name, so renaming a FileState constant leaves existing rows
     * unreadable, while reordering constants does no harm.
     */
    @Enumerated(EnumType.STRING)
    private FileState state;
    private String name;

    @Column(name = "INTENDEDFORSHARINGAT")
    private Instant intendedForSharingAt;

    @Column(name = "SHAREDAT")
    private Instant sharedAt;
    private UUID sharer;

    @Column(name = "CONTAININGDATAROOM")
    private UUID containingDataroom;

    @Column(name = "PARENTID")
    private UUID parentId;

    /**
     * Primitive, filled from FileTransferSize; unlike contentSize it can never be null and
     * defaults to 0.
     */
    private long size;

    /**
     * Boxed, so a null column maps to null rather than 0; it is filled from FileContentSize.
     */
    @Column(name = "CONTENTSIZE")
    private Long contentSize;

    @Column(name = "FILESYSTEMLASTMODIFIED")
    private Instant fileSystemLastModified;

    @Column(name = "LASTMODIFIEDBY")
    private UUID lastModifiedBy;

    @Column(name = "UPLOADEDAT")
    private Instant uploadedAt;

    @Column(name = "MADEACCESSIBLEAT")
    private Instant madeAccessibleAt;

    /**
     * Stored by name, as with state, so the same renaming rule applies to ReviewResult and to
     * UploadSource below.
     */
    @Column(name = "REVIEWRESULT")
    @Enumerated(EnumType.STRING)
    private ReviewResult reviewResult;

    @Column(name = "UPLOADSOURCE")
    @Enumerated(EnumType.STRING)
    private UploadSource uploadSource;

    @Column(name = "DELETIONID")
    private UUID deletionId;

    /**
     * Not a constructor argument, so a newly built entity keeps null here until the generated
     * setter is called; on load, JPA fills it from the column.
     */
    @Column(name = "CHUNKSIZEINBYTE")
    private Long chunkSizeInByte;

    /**
     * Every wrapper argument is dereferenced, so null for any of them throws NullPointerException;
     * parentId, state, reviewResult and uploadSource are stored as given and may be null. Note the
     * pairing: FileContentSize goes to contentSize and FileTransferSize goes to size.
     */
    FileDatabaseEntity(FileVersionSetId fileVersionSetId,
                       FileId fileId,
                       FileVersion fileVersion,
                       FileState state,
                       FileSystemCompatibleName name,
                       FileContentSize fileContentSize,
                       FileTransferSize fileTransferSize,
                       UniformPreciseTime intendedForSharingAt,
                       UniformPreciseTime sharedAt,
                       SecutransferUserId sharer,
                       DataroomId containingDataroom,
                       UniformPreciseTime fileSystemLastModified,
                       SecutransferUserId lastModifiedBy,
                       UUID parentId,
                       ReviewResult reviewResult,
                       UniformPreciseTime uploadedAt,
                       UniformPreciseTime madeAccessibleAt,
                       UploadSource uploadSource,
                       DeletionId deletionId) {
        this.fileVersionSetId = fileVersionSetId.getId();
        this.fileId = fileId.getId();
        this.fileVersion = fileVersion.getVersion();
        this.state = state;
        this.name = name.getName();
        this.contentSize = fileContentSize.getSizeInByte();
        this.size = fileTransferSize.getSizeInByte();
        this.intendedForSharingAt = intendedForSharingAt.getTime();
        this.sharedAt = sharedAt.getTime();
        this.sharer = sharer.getId();
        this.containingDataroom = containingDataroom.getId();
        this.fileSystemLastModified = fileSystemLastModified.getTime();
        this.lastModifiedBy = lastModifiedBy.getId();
        this.parentId = parentId;
        this.reviewResult = reviewResult;
        this.uploadedAt = uploadedAt.getTime();
        this.madeAccessibleAt = madeAccessibleAt.getTime();
        this.uploadSource = uploadSource;
        this.deletionId = deletionId.getId();
    }
}
