/*
 * Maps one row of PUBLICLINKTOKEN for JPA. The package-private constructor builds it from the
 * domain token's parts, and the repository's mapper reads the fields back directly. A ParentId
 * target is split into two columns, target id and containing SecuRoom, which the mapper joins
 * again. The database key is a separate generated long, while the domain identity is the UUID in
 * PUBLICLINKTOKENID.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.repository;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenId;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenValue;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.ToString;

// The token value is left out of toString so it never ends up in logs
@ToString(onlyExplicitlyIncluded = true)
@Entity
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Table(name = "PUBLICLINKTOKEN")
public class PublicLinkTokenDatabaseEntity {
    /**
     * The database fills this identity column on insert. It is a surrogate key and also the last
     * tie-breaker that findPage sorts by.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @ToString.Include
    @Column(name = "PUBLICLINKTOKENID")
    UUID publicLinkTokenId;

    @Column(name = "TOKEN")
    String token;

    @ToString.Include
    @Column(name = "TARGETID")
    UUID targetId;

    @ToString.Include
    @Column(name = "CONTAININGDATAROOM")
    UUID containingDataroom;

    @Column(name = "CREATEDBYSECUTRANSFERUSERID")
    UUID createdBySecutransferUserId;

    @Column(name = "CREATED_AT")
    long createdAtEpochMilli;

    /**
     * For a SecuRoom target both UUID columns get the same value, which is how the mapper tells it
     * apart from a folder target.
     */
    PublicLinkTokenDatabaseEntity(PublicLinkTokenId id, PublicLinkTokenValue token, ParentId target, SecutransferUserId createdBy, UniformPreciseTime createdOn) {
        this.publicLinkTokenId = id.id();
        this.token = token.value();
        this.targetId = target.getRawParentId().getId();
        this.containingDataroom = target.getInDataroomId().getId();
        this.createdBySecutransferUserId = createdBy.getId();
        this.createdAtEpochMilli = createdOn.toEpochMilli();
    }
}
