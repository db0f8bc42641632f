/*
 * Maps a connection row of TRUSTNETWORKS_CONNECTION to plain columns. The package-private
 * constructor unwraps domain value objects into UUIDs, strings and epoch milliseconds. Partner
 * capabilities are stored as one JSON column, and forward email domain names live in a child table
 * owned through a cascading one-to-many. Children must be attached with addEmailDomain so that
 * both sides of the link are set before saving.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.connection.model.OpaqueToken;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.user.model.UserId;

import jakarta.persistence.Basic;
import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@Setter
@ToString
@Entity
@Table(name = "TRUSTNETWORKS_CONNECTION")
public class ConnectionDatabaseEntity {

	/**
	 * Database-generated surrogate key, separate from connectionId; it stays 0 until the row is
	 * inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	/**
	 * Public identifier used by the repository lookups; child rows join on it through the
	 * CONNECTIONID column.
	 */
	@Column(name = "CONNECTIONID")
	private UUID connectionId;
	/**
	 * Stored as the enum constant's name, so renaming a ConnectionState constant stops existing
	 * rows from being read.
	 */
	@Column(name = "CONNECTIONSTATE")
	@Enumerated(EnumType.STRING)
	private ConnectionState connectionState;

	@Column(name = "CREATEDBY")
	private UUID createdBy;
	@Column(name = "PARTNERURL")
	private String partnerUrl;
	@Column(name = "OWNTOKEN")
	private String ownToken;
	@Column(name = "PARTNERTOKEN")
	private String partnerToken;
	@Column(name = "CONNECTIONUSERID")
	private UUID connectionUserId;

	/**
	 * Times are stored as epoch milliseconds, so the column holds only millisecond precision.
	 */
	@Column(name = "CREATEDAT")
	private long createdAt;
	@Column(name = "UPDATEDAT")
	private long updatedAt;

	/**
	 * Hibernate serialises the whole capabilities object into a single JSON column instead of
	 * mapping it to separate columns.
	 */
	@Basic
	@Column(name = "PARTNERCAPABILITIES")
	@JdbcTypeCode(SqlTypes.JSON)
	private PartnerCapabilitiesDbDto partnerCapabilities;

	/**
	 * Loaded eagerly with the connection. Cascade ALL saves and deletes the children along with
	 * their parent, and orphanRemoval deletes a child row once it is removed from this set.
	 */
	@OneToMany(
			mappedBy = "connection",
			cascade = CascadeType.ALL,
			fetch = FetchType.EAGER,
			orphanRemoval = true
	)
	private Set<ConnectionForwardEmailDomainNameDatabaseEntity> forwardEmailDomainNames = new HashSet<>();

	/**
	 * partnerToken and connectionUserId may be null and are then stored as null; every other
	 * argument is dereferenced and must be non-null. The domain-name set starts empty and is
	 * filled afterwards through addEmailDomain.
	 */
	ConnectionDatabaseEntity(ConnectionId connectionId,
	                         ConnectionState connectionState,
	                         UserId createdBy,
	                         PartnerUrl partnerUrl,
	                         OpaqueToken ownToken,
	                         OpaqueToken partnerToken,
	                         UserId connectionUserId,
	                         UniformPreciseTime createdAt,
	                         UniformPreciseTime updatedAt,
	                         PartnerCapabilitiesDbDto capabilities) {
		this.connectionId = connectionId.getId();
		this.createdBy = createdBy.getId();
		this.connectionState = connectionState;

		this.partnerUrl = partnerUrl.getUrl().toString();

		this.ownToken = ownToken.getValue();
		this.partnerToken = partnerToken == null
		                    ? null
		                    : partnerToken.getValue();
		this.connectionUserId = connectionUserId == null
		                        ? null
		                        : connectionUserId.getId();

		this.createdAt = createdAt.toEpochMilli();
		this.updatedAt = updatedAt.toEpochMilli();
		this.partnerCapabilities = capabilities;
	}

	/**
	 * Null is ignored. The back-reference is set as well, because the child holds the non-nullable
	 * CONNECTIONID join column; adding to the set alone would leave the child without a connection
	 * to persist.
	 */
	public void addEmailDomain(ConnectionForwardEmailDomainNameDatabaseEntity forwardEmailDomain) {
		if (forwardEmailDomain != null) {
			forwardEmailDomainNames.add(forwardEmailDomain);
			forwardEmailDomain.setConnection(this);
		}
	}

}
