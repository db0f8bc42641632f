/*
 * Maps one if-then block of a profile to a row of PROFILES_IF_THEN_BLOCK, holding an action, a
 * sort position and an ordered list of rule rows. The block owns its rules, so they are saved,
 * deleted and orphan-removed together with it. It belongs to a ProfileDatabaseEntity through its
 * profile field, which is the side JPA reads to write PROFILE_ID. Rows are kept in the
 * second-level cache with read-write concurrency.
 */
package com.dravanix.secumails.domain.profiles.infrastructure.db;

import com.dravanix.secumails.domain.profiles.model.rule.ThenAction;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "PROFILES_IF_THEN_BLOCK")
@Getter
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class IfThenBlockDatabaseEntity implements Serializable {

    private static final long serialVersionUID = 4827193650182736491L;

    /**
     * The database identity column fills this on insert, so it stays 0 before then; equals and
     * hashCode include it, so their results change once the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * Set only by the public constructor and never changed afterwards, as there is no setter.
     */
    @JdbcTypeCode(SqlTypes.UUID)
    @Column(name = "UUID", columnDefinition = "uuid", nullable = false, unique = true)
    private UUID uuid;

    /**
     * Stored as the constant's name, so renaming a ThenAction constant leaves existing rows
     * unreadable.
     */
    @Setter
    @Enumerated(EnumType.STRING)
    @Column(name = "THEN_ACTION", nullable = false)
    private ThenAction thenAction;

    /**
     * The profile's ifThenBlocks list is sorted by this value when it is loaded.
     */
    @Setter
    @Column(name = "ORDER_NUMBER", nullable = false)
    private int orderNumber;

    /**
     * Rule rows get this block's id at insert and are never moved to another block, because the
     * column is not updatable; BatchSize loads the rules of up to 20 blocks in one query.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "IF_THEN_BLOCK_ID", nullable = false, updatable = false)
    @OrderBy("orderNumber ASC")
    @BatchSize(size = 20)
    private List<RuleDatabaseEntity> rules = new ArrayList<>();

    // Back-reference to the owning profile; kept out of equals/hashCode to avoid a cycle
    @Setter
    @EqualsAndHashCode.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PROFILE_ID", nullable = false)
    private ProfileDatabaseEntity profile;

    public IfThenBlockDatabaseEntity(UUID uuid) {
        this.uuid = uuid;
    }

}
