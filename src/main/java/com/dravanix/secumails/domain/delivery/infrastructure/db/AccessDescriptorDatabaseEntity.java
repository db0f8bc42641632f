/*
 * A user's access to a message or file in ACCESSDESCRIPTOR; without ACCESSKEY it is still pending.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok adds a getter and setter for every field; only ACCESSIBLEUUID and USERUUID are required,
 * the key and the hash may stay null.
 */
@Getter
@Setter
@Entity
@Table(name = "ACCESSDESCRIPTOR")
public class AccessDescriptorDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    /**
     * A 36-character UUID text; the repository finds and deletes descriptors by this value.
     */
    @Column(name = "ACCESSIBLEUUID", length = 36, nullable = false)
    private String accessibleUuid;

    @Column(name = "USERUUID", length = 36, nullable = false)
    private String userUuid;

    /**
     * Whether this is null is what the repository's pending and granted lookups test.
     */
    @Column(name = "ACCESSKEY", length = 2048)
    private String accessKey;

    @Column(name = "PUBLICKEYHASH")
    private String publicKeyHash;
}
