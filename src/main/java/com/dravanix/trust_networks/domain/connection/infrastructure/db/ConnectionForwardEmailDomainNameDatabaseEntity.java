/*
 * Stores one forward email domain name of a connection as a row in its own table. The row is
 * joined to its parent by connectionId rather than by the parent's surrogate key, and the parent's
 * addEmailDomain sets the back-reference.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@EqualsAndHashCode
@Entity
@Table(name = "TRUSTNETWORKS_CONNECTION_FORWARDEMAILDOMAINNAME")
public class ConnectionForwardEmailDomainNameDatabaseEntity {

	public ConnectionForwardEmailDomainNameDatabaseEntity(ForwardEmailDomainName forwardEmailDomainName) {
		this.forwardEmailDomainName = forwardEmailDomainName.getValue();
	}

	@Override
	public String toString() {
		// Prints only the parent's id instead of the parent itself. This avoids loading the lazy
		// parent's full state and stops recursion, since the parent's toString prints its set of
		// these entities.
		return "AllowedEMailDomain{" +
				"id=" + id +
				", forwardEmailDomainName='" + forwardEmailDomainName + '\'' +
				", connectionId=" + (connection != null ? connection.getId() : null) +
				'}';
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	@Getter
	@Column(name = "FORWARDEMAILDOMAINNAME", nullable = false)
	private String forwardEmailDomainName;

	/**
	 * Excluded from equals and hashCode so that comparing a child does not compare the parent,
	 * whose own equals includes this set; equality rests on the id and the domain name. The parent
	 * is fetched lazily and is required on insert.
	 */
	@Getter
	@Setter
	@EqualsAndHashCode.Exclude
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONNECTIONID", referencedColumnName = "CONNECTIONID", nullable = false)
	private ConnectionDatabaseEntity connection;


}
