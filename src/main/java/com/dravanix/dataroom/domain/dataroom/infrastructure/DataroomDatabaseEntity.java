/*
 * Maps one dataroom to a row of DATAROOMDATABASEENTITY. The package-private constructor unwraps
 * domain value objects into plain columns, and JPA uses the protected no-argument constructor when
 * it loads rows. Entities are held in Hibernate's second-level cache with READ_WRITE concurrency,
 * so cached copies stay consistent with updates made through Hibernate.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomState;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Table(name = "DATAROOMDATABASEENTITY")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class DataroomDatabaseEntity {


    /**
     * Surrogate key that the database assigns on insert. It stays 0 on a new instance until the
     * row is persisted, and it is distinct from the domain dataroomId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "CREATEDAT")
    Instant createdAt;
    @Column(name = "DATAROOMID")
    UUID dataroomId;
    String name;
    @Column(name = "CREATEDBYSECUTRANSFERUSERID")
    UUID createdBySecutransferUserId;
    @Column(name = "ENCRYPTED")
    boolean encrypted;
    /**
     * Nullable count of days, where null means no deletion period. This is why the constructor
     * writes it only when the Optional holds a value.
     */
    @Column(name = "DELETIONPERIOD")
    Integer deletionPeriod;
    /**
     * Stored as the enum constant's name, so renaming a DataroomState constant leaves existing
     * rows unreadable.
     */
    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    DataroomState state;
    /**
     * The constructor never sets this, so a newly created row has a null deletion id.
     */
    @Column(name = "DELETIONID")
    UUID deletionId;

    /**
     * Every argument is dereferenced, so none may be null. An empty deletionPeriod leaves the
     * column null rather than 0.
     */
    DataroomDatabaseEntity(final UniformPreciseTime createdAt,
                           final DataroomId dataroomId,
                           final FileSystemCompatibleName name,
                           final SecutransferUserId createdBySecutransferUserId,
                           final boolean encrypted,
                           final Optional<DeletionPeriod> deletionPeriod,
                           final DataroomState state) {
        this.createdAt = createdAt.getTime();
        this.dataroomId = dataroomId.getId();
        this.name = name.getName();
        this.createdBySecutransferUserId = createdBySecutransferUserId.getId();
        this.encrypted = encrypted;
        deletionPeriod.ifPresent(period -> this.deletionPeriod = period.getDeletionPeriodInDays());
        this.state = state;
    }


}
