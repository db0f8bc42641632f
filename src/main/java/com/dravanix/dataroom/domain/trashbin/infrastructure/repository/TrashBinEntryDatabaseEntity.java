/*
 * Maps a trash-bin entry to and from one row of the TRASH_BIN table. The converting constructor
 * flattens the domain entry's nested value objects into plain columns, and setUpActor splits the
 * deleter into an actor type plus optional user columns. The protected no-argument constructor
 * serves the persistence provider, and the Lombok-made getters are what the repository's mapper
 * reads back.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.repository;

import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntityType;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntryState;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBy;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedBySystem;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.DeletedByUser;
import com.dravanix.dataroom.domain.trashbin.model.deletedBy.TrashBinActorType;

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
@Table(name = "TRASH_BIN")
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class TrashBinEntryDatabaseEntity {
    /**
     * The database assigns this key on insert; the converting constructor never sets it, so a new
     * entity holds 0. The repository pages restoring entries by this key in ascending order.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "DELETED_ENTITY_ID")
    private UUID deletedEntityId;
    @Column(name = "ENTITY_TYPE")
    @Enumerated(EnumType.STRING)
    private TrashBinEntityType entityType;
    @Column(name = "ENTITY_NAME")
    private String entityName;
    @Column(name = "DELETION_ID")
    private UUID deletionId;
    @Column(name = "DELETED_AT")
    private Instant deletedAt;
    /**
     * Null for system deletions; this and the two user columns below are filled only when a user
     * deleted the entry.
     */
    @Column(name = "DELETED_BY_ID")
    private UUID deletedById;
    @Column(name = "DELETED_BY_ACTOR")
    @Enumerated(EnumType.STRING)
    private TrashBinActorType deletedByActor;
    @Column(name = "DELETED_BY_USER_EMAIL")
    private String deletedByUserEmail;
    @Column(name = "DELETED_BY_DISPLAY_NAME")
    private String deletedByDisplayName;
    @Column(name = "ORIGINAL_PATH")
    private String originalPath;
    @Column(name = "ORIGINAL_UUID_PATH")
    private String originalUuidPath;
    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private TrashBinEntryState state;

    /**
     * Builds an unsaved row by unwrapping each value object to a raw UUID, Instant or String; id
     * stays 0, and update copies an existing id in afterwards.
     */
    public TrashBinEntryDatabaseEntity(TrashBinEntry trashBinEntry) {
        this.deletionId = trashBinEntry.getDeletionId().getId();
        this.deletedAt = trashBinEntry.getDeletedAt().getTime();
        this.deletedEntityId = trashBinEntry.getDeletedEntity().deletedEntityId().id();
        this.entityType = trashBinEntry.getDeletedEntity().type();
        this.entityName = trashBinEntry.getDeletedEntity().entryName().getName();
        this.originalPath = trashBinEntry.getDeletedEntity().originalPath().getPath();
        this.originalUuidPath = trashBinEntry.getDeletedEntity().originalUuidPath().getPath();
        this.state = trashBinEntry.getState();
        // Checked only when assertions are enabled; otherwise a null deleter fails later with a
        // NullPointerException inside setUpActor.
        assert trashBinEntry.getDeletedBy() != null;
        setUpActor(trashBinEntry.getDeletedBy());
    }

    /**
     * The actor type is always recorded; DeletedBySystem clears the user columns, DeletedByUser
     * copies id, email and display name, and any other subtype leaves them unchanged, which on a
     * fresh entity means null.
     */
    private void setUpActor(DeletedBy deletedBy) {
        this.deletedByActor = deletedBy.getActorType();
        if (deletedBy instanceof DeletedBySystem) {
            this.deletedById = null;
            this.deletedByUserEmail = null;
            this.deletedByDisplayName = null;
        } else if (deletedBy instanceof DeletedByUser user) {
            this.deletedById = user.userId();
            this.deletedByUserEmail = user.userEmail();
            this.deletedByDisplayName = user.userDisplayName();
        }
    }
}
