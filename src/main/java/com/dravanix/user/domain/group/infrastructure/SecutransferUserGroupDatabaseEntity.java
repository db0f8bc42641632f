/*
 * JPA entity for one row of USERS_GROUP, with the group's roles in USERS_GROUP_ROLE.
 */
package com.dravanix.user.domain.group.infrastructure;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * JPA mapping of one group row together with its role rows. JPA uses the protected no-args
 * constructor, and the repository's create uses the all-args one. Only rank has a setter, so other
 * columns cannot be changed through this class after construction.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Entity
@Table(name = "USERS_GROUP")
public class SecutransferUserGroupDatabaseEntity {

    @Id
    @Column(name = "ID", nullable = false)
    private UUID id;

    @Column(name = "NAME", nullable = false, unique = true)
    private String name;

    /**
     * A primitive int, so it defaults to 0 until set. The repository's create sets it to one past
     * the current maximum.
     */
    @Setter
    @Column(name = "GROUPRANK", nullable = false)
    private int rank;

    @Column(name = "ISFIXED", nullable = false)
    private boolean fixed;

    @Column(name = "SYSTEMMANAGED", nullable = false)
    private boolean systemManaged;

    /**
     * Eager fetch loads the roles together with the group, so toGroup can read them without a
     * further lazy load. The initializer provides an empty set until JPA fills it.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "USERS_GROUP_ROLE", joinColumns = @JoinColumn(name = "GROUPID"))
    @Column(name = "ROLE", nullable = false)
    private Set<String> roles = new HashSet<>();
}
