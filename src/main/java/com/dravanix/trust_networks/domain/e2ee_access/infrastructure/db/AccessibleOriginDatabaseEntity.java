/*
 * JPA entity for table TRUSTNETWORKS_ACCESSIBLE_ORIGIN. Each row links an accessible UUID to its
 * original accessible proxy UUID, with a creation time in epoch milliseconds.
 * AccessibleOriginDatabaseRepository creates rows through the public constructor and updates
 * existing rows through the setters.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRUSTNETWORKS_ACCESSIBLE_ORIGIN")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class AccessibleOriginDatabaseEntity {

    /**
     * The database assigns the key on insert. Because the field is a primitive long, an unsaved
     * instance reports id 0.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "ACCESSIBLEUUID", nullable = false)
    private UUID accessibleUuid;

    @Column(name = "ORIGINALACCESSIBLEPROXYUUID", nullable = false)
    private UUID originalAccessibleProxyUuid;

    /**
     * Holds UniformPreciseTime.toEpochMilli(), so both the constructor and the repository's update
     * path store milliseconds.
     */
    @Column(name = "CREATEDAT", nullable = false)
    private long createdAt;

    /**
     * createdAt must not be null, because toEpochMilli is called on it.
     */
    public AccessibleOriginDatabaseEntity(UUID accessibleUuid,
                                          UUID originalAccessibleProxyUuid,
                                          UniformPreciseTime createdAt) {
        this.accessibleUuid = accessibleUuid;
        this.originalAccessibleProxyUuid = originalAccessibleProxyUuid;
        this.createdAt = createdAt.toEpochMilli();
    }
}
