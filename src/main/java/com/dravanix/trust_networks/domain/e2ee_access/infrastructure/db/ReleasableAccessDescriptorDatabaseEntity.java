/*
 * JPA entity mapping one row of the TRUSTNETWORKS_RELEASABLE_ACCESS_DESCRIPTOR table. Each row
 * holds a descriptor's status, the UUIDs it links, the owner's email, a public key with its hash,
 * a retry count and two timestamps. The repository adapter builds it through the public
 * constructor on insert and changes it through the Lombok setters on update. JPA uses the
 * protected no-argument constructor when it loads rows.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.e2ee_access.model.ReleasableAccessDescriptorStatus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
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

@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "TRUSTNETWORKS_RELEASABLE_ACCESS_DESCRIPTOR")
public class ReleasableAccessDescriptorDatabaseEntity {

  /**
   * Assigned by the database on insert; until then it holds the primitive default 0, so only
   * entities returned by save carry a real id.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private long id;

  @Enumerated(EnumType.STRING)
  @Column(name = "STATUS", nullable = false)
  private ReleasableAccessDescriptorStatus status;

  @Column(name = "ACCESSIBLEUUID", nullable = false)
  private UUID accessibleUuid;

  @Column(name = "ORIGINALACCESSIBLEUUID", nullable = false)
  private UUID originalAccessibleUuid;

  @Column(name = "USERUUID", nullable = false)
  private UUID userUuid;

  @Column(name = "SENDERUSERUUID", nullable = false)
  private UUID senderUserUuid;

  @Column(name = "OWNINGUSEREMAIL", nullable = false)
  private String owningUserEmail;

  @Column(name = "PUBLICKEY", nullable = false)
  private String publicKey;

  @Column(name = "PUBLICKEYHASH", nullable = false)
  private String publicKeyHash;

  /**
   * Copied as given on insert and update; nothing in this class counts it up or bounds it.
   */
  @Column(name = "ATTEMPTS", nullable = false)
  private int attempts;

  @Column(name = "CREATEDAT", nullable = false)
  private long createdAt;

  /**
   * Compared against the retry threshold in the retry query, so it must stay in the same
   * epoch-millisecond unit as that threshold.
   */
  @Column(name = "UPDATEDAT", nullable = false)
  private long updatedAt;

  public ReleasableAccessDescriptorDatabaseEntity(
      final ReleasableAccessDescriptorStatus status,
      final UUID accessibleUuid,
      final UUID originalAccessibleUuid,
      final UUID userUuid,
      final UUID senderUserUuid,
      final String owningUserEmail,
      final String publicKey,
      final String publicKeyHash,
      final int attempts,
      final UniformPreciseTime createdAt,
      final UniformPreciseTime updatedAt
  ) {
    this.status = status;
    this.accessibleUuid = accessibleUuid;
    this.originalAccessibleUuid = originalAccessibleUuid;
    this.userUuid = userUuid;
    this.senderUserUuid = senderUserUuid;
    this.owningUserEmail = owningUserEmail;
    this.publicKey = publicKey;
    this.publicKeyHash = publicKeyHash;
    this.attempts = attempts;
    // Both timestamps are kept as epoch milliseconds; a null argument fails here with a
    // NullPointerException, so the entity cannot be built without both times.
    this.createdAt = createdAt.toEpochMilli();
    this.updatedAt = updatedAt.toEpochMilli();
  }
}
