/*
 * One file of a delivery share in NODE; NODE_DELIVERY links it to the deliveries that carry it.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok adds getters and setters, including a setter that replaces the whole deliveries set.
 */
@Getter
@Setter
@Entity
@Table(name = "NODE")
public class NodeDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "UUID", length = 36, nullable = false, unique = true)
    private String uuid;

    /**
     * Required, so each node belongs to exactly one message; NodeJpaRepository lists a share's
     * files through it.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "MESSAGE_ID", nullable = false)
    private MessageDatabaseEntity message;

    @Column(name = "NAME", nullable = false, length = 1000)
    private String name;

    /**
     * Non-null size of the whole file; SegmentDatabaseEntity keeps its own content length per
     * segment.
     */
    @Column(name = "CONTENTLENGTH", nullable = false)
    private long contentLength;

    @Column(name = "LASTMODIFIED", nullable = false)
    private long lastModified;

    /**
     * Owning side of the link: adding a delivery here and saving the node writes the NODE_DELIVERY
     * row. The set starts empty rather than null and compares deliveries by object identity, since
     * DeliveryDatabaseEntity declares no equals.
     */
    @ManyToMany
    @JoinTable(name = "NODE_DELIVERY", joinColumns = @JoinColumn(name = "NODE_ID"),
            inverseJoinColumns = @JoinColumn(name = "DELIVERIES_ID"))
    private Set<DeliveryDatabaseEntity> deliveries = new HashSet<>();
}
