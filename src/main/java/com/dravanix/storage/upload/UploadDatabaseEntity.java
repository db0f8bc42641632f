/*
 * Persists one upload of Storage; the all-arguments constructor takes the fields in declaration
 * order, which Storage.initiateUpload follows.
 */
package com.dravanix.storage.upload;

import com.dravanix.storage.common.OwningContext;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An open or completed upload of the storage. */
@Entity
@Table(name = "STORAGEUPLOAD")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UploadDatabaseEntity {
    /**
     * Assigned, not generated: the id is the stored file's own UUID.
     */
    @Id
    private UUID id;
    /**
     * Stored as the enum's name.
     */
    @Enumerated(EnumType.STRING)
    private OwningContext owner;
    private long sizeInByte;
    private long partSizeInByte;
    private String permitToken;
    private Instant expiresAt;
    /**
     * Set only after a claimed completion; the row then stays.
     */
    private boolean completed;
}
