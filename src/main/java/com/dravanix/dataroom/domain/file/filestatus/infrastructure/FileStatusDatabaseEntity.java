/*
 * Maps one row of the FILESTATUS table: a database-generated numeric key, a file version set UUID,
 * and a status. Lombok generates accessors, equals and hashCode, and the protected no-arg
 * constructor is there for JPA.
 */
package com.dravanix.dataroom.domain.file.filestatus.infrastructure;

import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "FILESTATUS")
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FileStatusDatabaseEntity {

    /**
     * The public constructor leaves this at 0, and the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "FILEVERSIONSETID")
    UUID fileVersionSetId;

    /**
     * Stored as the constant name, so renaming a FileStatus constant would stop existing rows from
     * loading.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS")
    FileStatus status;

    public FileStatusDatabaseEntity(UUID fileVersionSetId, FileStatus status) {
        this.fileVersionSetId = fileVersionSetId;
        this.status = status;
    }

}
