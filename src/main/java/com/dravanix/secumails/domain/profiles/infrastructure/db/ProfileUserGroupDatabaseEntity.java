/*
 * Maps one link between a profile and a user group to a row of PROFILES_USERGROUP. The row is
 * written through the profile's userGroups collection, which fills PROFILEID. Here that column is
 * mapped read-only as profileId, for queries such as the one in ProfileUserGroupEntityRepository.
 * Rows are cached second-level with read-write concurrency.
 */
package com.dravanix.secumails.domain.profiles.infrastructure.db;

import static lombok.AccessLevel.PRIVATE;
import static lombok.AccessLevel.PROTECTED;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "PROFILES_USERGROUP")
@AllArgsConstructor
@Getter
@EqualsAndHashCode(of = "uuid")
@NoArgsConstructor(access = PROTECTED)
@FieldDefaults(level = PRIVATE)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ProfileUserGroupDatabaseEntity implements Serializable {

    private static final long serialVersionUID = 5457391020902829927L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @JdbcTypeCode(SqlTypes.UUID)
    @Column(name = "UUID", columnDefinition = "uuid", nullable = false, unique = true)
    UUID uuid;

    /**
     * Read-only: the insert takes PROFILEID from the owning profile's collection, so this is null
     * until the entity is read back.
     */
    @Column(name = "PROFILEID", insertable = false, updatable = false)
    Long profileId;

    @JdbcTypeCode(SqlTypes.UUID)
    @Column(name = "usergroupuuid", columnDefinition = "uuid", nullable = false)
    UUID usergroupUuid;

    /**
     * Gives each new link its own random UUID and leaves id and profileId to be filled by the
     * database.
     */
    public ProfileUserGroupDatabaseEntity(UUID userGroupUuid) {
        this.uuid = UUID.randomUUID();
        this.usergroupUuid = userGroupUuid;
    }

}
