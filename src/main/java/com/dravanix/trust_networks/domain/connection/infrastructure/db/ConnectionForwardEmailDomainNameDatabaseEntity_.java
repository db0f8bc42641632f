/*
 * Static JPA metamodel for the forward email domain name entity. It provides name constants for
 * string-based paths and attributes the provider fills at startup, for use in criteria queries.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ConnectionForwardEmailDomainNameDatabaseEntity.class)
public abstract class ConnectionForwardEmailDomainNameDatabaseEntity_ {

	public static final String ID = "id";
	public static final String FORWARD_EMAIL_DOMAIN_NAME = "forwardEmailDomainName";
	public static final String CONNECTION = "connection";

	public static volatile EntityType<ConnectionForwardEmailDomainNameDatabaseEntity> class_;
	public static volatile SingularAttribute<ConnectionForwardEmailDomainNameDatabaseEntity, Long> id;
	public static volatile SingularAttribute<ConnectionForwardEmailDomainNameDatabaseEntity, String> forwardEmailDomainName;
	/**
	 * Typed link to the parent entity, used to navigate or join from a domain name to its
	 * connection in criteria queries.
	 */
	public static volatile SingularAttribute<ConnectionForwardEmailDomainNameDatabaseEntity, ConnectionDatabaseEntity> connection;

}
