/*
 * One segment of a file in NODE_SEGMENT. Its content lies on disk in the storage folder under
 * STORAGESLOTUUID; COMMITTED is set once the sender confirmed its transfer hash and length.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.Setter;

/**
 * The unique pair of NODE_ID and SEGMENTINDEX makes the database reject a second segment with the
 * same index for one file, so findByNodeAndSegmentIndex finds at most one.
 */
@Getter
@Setter
@Entity
@Table(name = "NODE_SEGMENT", uniqueConstraints = @UniqueConstraint(columnNames = {"NODE_ID", "SEGMENTINDEX"}))
public class SegmentDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "UUID", length = 36, nullable = false, unique = true)
    private String uuid;

    @ManyToOne(optional = false)
    @JoinColumn(name = "NODE_ID", nullable = false)
    private NodeDatabaseEntity node;

    @Column(name = "SEGMENTINDEX", nullable = false)
    private int segmentIndex;

    // Required uuid of the slot holding the bytes on disk, separate from the segment's own UUID.
    @Column(name = "STORAGESLOTUUID", length = 36, nullable = false)
    private String storageSlotUuid;

    @Column(name = "CONTENTLENGTH", nullable = false)
    private long contentLength;

    // Both lengths are non-null, so a segment holds a transfer length even while it is not yet
    // committed.
    @Column(name = "TRANSFERLENGTH", nullable = false)
    private long transferLength;

    // Nullable: a segment can exist without a transfer hash, as before the sender confirms it.
    @Column(name = "TRANSFERHASH")
    private String transferHash;

    // A new entity holds false until set.
    @Column(name = "COMMITTED", nullable = false)
    private boolean committed;
}
