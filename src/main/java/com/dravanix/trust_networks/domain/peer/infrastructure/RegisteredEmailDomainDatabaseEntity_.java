/*
 * JPA static metamodel for RegisteredEmailDomainDatabaseEntity, giving type-checked attribute
 * handles and attribute-name constants for Criteria queries and specifications.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(RegisteredEmailDomainDatabaseEntity.class)
public abstract class RegisteredEmailDomainDatabaseEntity_ {

	/**
	 * Plain attribute names, usable where a string path is expected; each must match the entity's
	 * field name exactly.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String DOMAIN = "domain";
	public static final String STATUS = "status";
	public static final String CLAIMED_BY = "claimedBy";
	public static final String DNS_CHALLENGE_VALUE = "dnsChallengeValue";
	public static final String LAST_VERIFICATION_ERROR = "lastVerificationError";


	/**
	 * Filled in by the persistence provider when the persistence unit starts and null before that,
	 * which is why these fields are static volatile rather than final.
	 */
	public static volatile EntityType<RegisteredEmailDomainDatabaseEntity> class_;

	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, Long> id;
	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, UUID> uuid;
	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, String> domain;
	/**
	 * Typed to the nested Status enum, so criteria comparisons on status take Status constants.
	 */
	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, RegisteredEmailDomainDatabaseEntity.Status> status;
	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, UUID> claimedBy;
	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, String> dnsChallengeValue;
	public static volatile SingularAttribute<RegisteredEmailDomainDatabaseEntity, String> lastVerificationError;

}
