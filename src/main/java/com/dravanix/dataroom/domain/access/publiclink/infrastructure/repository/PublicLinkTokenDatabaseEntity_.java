/*
 * Declares the JPA static metamodel for PublicLinkTokenDatabaseEntity. The String constants name
 * each attribute, and the JPA provider sets the volatile static fields when the persistence unit
 * starts, so Criteria queries can use typed attributes instead of string literals.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.repository;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(PublicLinkTokenDatabaseEntity.class)
public abstract class PublicLinkTokenDatabaseEntity_ {
    public static final String ID = "id";
    public static final String PUBLIC_LINK_TOKEN_ID = "publicLinkTokenId";
    public static final String TOKEN = "token";
    public static final String TARGET_ID = "targetId";
    public static final String CONTAINING_DATAROOM = "containingDataroom";
    public static final String CREATED_BY_SECUTRANSFER_USER_ID = "createdBySecutransferUserId";
    public static final String CREATED_AT_EPOCH_MILLI = "createdAtEpochMilli";

    /**
     * These fields stay null until the provider populates them, so they must not be read from
     * static initializers or before the entity manager factory exists.
     */
    public static volatile EntityType<PublicLinkTokenDatabaseEntity> class_;
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, Long> id;
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, UUID> publicLinkTokenId;
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, String> token;
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, UUID> targetId;
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, UUID> containingDataroom;
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, UUID> createdBySecutransferUserId;
    /**
     * The primitive long fields are modelled with the Long wrapper, because the metamodel's
     * generic types cannot be primitives.
     */
    public static volatile SingularAttribute<PublicLinkTokenDatabaseEntity, Long> createdAtEpochMilli;
}
