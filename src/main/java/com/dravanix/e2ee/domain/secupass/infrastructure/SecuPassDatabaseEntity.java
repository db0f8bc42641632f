/*
 * A user's SecuPass in SECUPASS; one row per user.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * No setters are generated, so code shown here only reads SecuPass rows.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Entity
@Table(name = "SECUPASS")
public class SecuPassDatabaseEntity {

    @Id
    @Column(name = "ID", nullable = false)
    private UUID id;

    /**
     * unique = true lets the database hold at most one SecuPass per user, which lets
     * findByUseruuid answer a single row.
     */
    @Column(name = "USERUUID", nullable = false, unique = true)
    private UUID useruuid;

    /**
     * TEXT leaves the public key without a length limit.
     */
    @Column(name = "PUBLICKEY", nullable = false, columnDefinition = "TEXT")
    private String publicKey;
}
