/*
 * JPA entity for one row of USERS_USER, with the user's groups in USERS_GROUP_MEMBER.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.user.domain.group.infrastructure.SecutransferUserGroupDatabaseEntity;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUserState;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * JPA uses the protected no-argument constructor; SecutransferUserDatabaseRepository.create calls
 * the all-arguments one in field order, so adding or reordering fields changes that call.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Entity
@Table(name = "USERS_USER")
public class SecutransferUserDatabaseEntity {

    /**
     * The caller assigns the id, as create does with UUID.randomUUID(); the database does not
     * generate it.
     */
    @Id
    @Column(name = "ID", nullable = false)
    private UUID id;

    /**
     * Stored trimmed and in lower case (see SecutransferUserEmail).
     */
    @Column(name = "EMAIL", nullable = false, unique = true)
    private String email;

    @Column(name = "FIRSTNAME", nullable = false)
    private String firstName;

    @Column(name = "LASTNAME", nullable = false)
    private String lastName;

    /**
     * Stored as the enum constant's name, so renaming a SecutransferUserState constant leaves
     * existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATE", nullable = false)
    private SecutransferUserState state;

    @Column(name = "SYSADMIN", nullable = false)
    private boolean sysAdmin;

    /**
     * Kept only in the row: toUser does not carry it into SecutransferUser.
     */
    @Column(name = "SYSTEMMANAGED", nullable = false)
    private boolean systemManaged;

    /**
     * How the account was created; absent for accounts stored before it was recorded.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "CREATIONSOURCE")
    private AccountCreationSource creationSource;

    /**
     * Loaded with every user, since toUser reads the groups on each conversion; this side holds
     * the join table, so changing the set and saving changes memberships.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "USERS_GROUP_MEMBER",
            joinColumns = @JoinColumn(name = "USERID"),
            inverseJoinColumns = @JoinColumn(name = "GROUPID"))
    private Set<SecutransferUserGroupDatabaseEntity> groups = new HashSet<>();
}
