/*
 * One chunk of a file's content: its offset and size within the file and its storage slot.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Entity
@Table(name = "FILECONTENTCHUNK")
public class FileContentChunkDatabaseEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "FILEID")
    private UUID fileId;
    @Column(name = "OFFSETINBYTE")
    private long offsetInByte;
    @Column(name = "SIZEINBYTE")
    private long sizeInByte;
    @Column(name = "STORAGESLOTID")
    private UUID storageSlotId;
}
