/*
 * One user's encrypted key of one file, in USERFILEENCRYPTEDKEY; one row per file and user.
 */
package com.dravanix.e2ee.domain.files.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The unique constraint on FILEUUID and USERUUID keeps one row per file and user. saveAll respects
 * it by updating an existing row instead of inserting a second one.
 */
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Entity
@Table(name = "USERFILEENCRYPTEDKEY", uniqueConstraints = @UniqueConstraint(columnNames = {"FILEUUID", "USERUUID"}))
public class UserFileEncryptedKeyDatabaseEntity {

    // A random surrogate key assigned in saveAll, independent of the file and user ids.
    @Id
    @Column(name = "ID", nullable = false)
    private UUID id;

    @Column(name = "FILEUUID", nullable = false)
    private UUID fileuuid;

    @Column(name = "USERUUID", nullable = false)
    private UUID useruuid;

    // TEXT gives the encrypted key string no length limit.
    @Column(name = "ENCRYPTEDFILEKEY", nullable = false, columnDefinition = "TEXT")
    private String encryptedFileKey;
}
