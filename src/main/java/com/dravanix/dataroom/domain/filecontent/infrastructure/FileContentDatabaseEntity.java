/*
 * A finalized file content in the V1 content store: the storage slot that holds it.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "FILECONTENT")
public class FileContentDatabaseEntity {
    @Id
    @Column(name = "FILEID")
    private UUID fileId;
    @Column(name = "STORAGESLOTID")
    private UUID storageSlotId;
}
