/*
 * Static JPA metamodel for ConnectionDatabaseEntity, used to build type-checked criteria queries
 * and specifications. The string constants give attribute names, and the persistence provider
 * fills the volatile static attributes when the persistence unit starts. Each entry must match a
 * field of the entity in both name and type, or queries that use it fail.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(ConnectionDatabaseEntity.class)
public abstract class ConnectionDatabaseEntity_ {

	/**
	 * Attribute names as literals, usable wherever a String path is needed, such as Sort or
	 * root.get(name), without a live metamodel.
	 */
	public static final String ID = "id";
	public static final String CONNECTION_ID = "connectionId";
	public static final String CONNECTION_STATE = "connectionState";
	public static final String CREATED_BY = "createdBy";
	public static final String PARTNER_URL = "partnerUrl";
	public static final String OWN_TOKEN = "ownToken";
	public static final String PARTNER_TOKEN = "partnerToken";
	public static final String CONNECTION_USER_ID = "connectionUserId";
	public static final String CREATED_AT = "createdAt";
	public static final String UPDATED_AT = "updatedAt";
	public static final String PARTNER_CAPABILITIES = "partnerCapabilities";
	public static final String FORWARD_EMAIL_DOMAIN_NAMES = "forwardEmailDomainNames";

	/**
	 * These stay null until the persistence unit initialises them, so earlier static initialisers
	 * must not read them. Long here boxes the entity's primitive long fields.
	 */
	public static volatile EntityType<ConnectionDatabaseEntity> class_;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, Long> id;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, UUID> connectionId;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, ConnectionState> connectionState;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, UUID> createdBy;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, String> partnerUrl;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, String> ownToken;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, String> partnerToken;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, UUID> connectionUserId;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, Long> createdAt;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, Long> updatedAt;
	public static volatile SingularAttribute<ConnectionDatabaseEntity, PartnerCapabilitiesDbDto> partnerCapabilities;
	public static volatile SetAttribute<ConnectionDatabaseEntity, ConnectionForwardEmailDomainNameDatabaseEntity> forwardEmailDomainNames;

}
