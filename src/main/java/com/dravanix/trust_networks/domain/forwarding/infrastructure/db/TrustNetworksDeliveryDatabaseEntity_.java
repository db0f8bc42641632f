/*
 * JPA static metamodel for TrustNetworksDeliveryDatabaseEntity, giving typed attribute handles and
 * attribute-name strings for Criteria queries and Spring Data Specifications. The persistence
 * provider assigns the volatile static fields once the persistence unit starts, so they are null
 * before that. volatile makes that one-time assignment visible to every thread that reads them.
 * The String constants need no startup and work anywhere a query takes an attribute name.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.trust_networks.domain.forwarding.model.TrustNetworksDeliveryStatus;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

/**
 * The annotation binds this class to the entity, so the provider knows which static fields to
 * fill. It is abstract, so it is never instantiated, and only its static members hold data.
 */
@StaticMetamodel(TrustNetworksDeliveryDatabaseEntity.class)
public abstract class TrustNetworksDeliveryDatabaseEntity_ {

	/**
	 * Each constant must equal the entity's Java field name, not its column name: RECIPIENT_EMAIL
	 * is recipientEmail, not RECIPIENTEMAIL. If a field is renamed in the entity without a
	 * matching change here, nothing fails until a query resolves the name at runtime.
	 */
	public static final String ID = "id";
	/**
	 * The constant named UUID does not clash with the imported java.util.UUID, because in the
	 * generic type arguments below the name is read as a type.
	 */
	public static final String UUID = "uuid";
	public static final String DELIVERY_SHARE_UUID = "deliveryShareUuid";
	public static final String RECIPIENT_EMAIL = "recipientEmail";
	public static final String STATUS = "status";
	/**
	 * CREATED and LAST_UPDATED name primitive long epoch-millisecond fields. Their attributes
	 * below use boxed Long, as failureCount uses Integer, because generic arguments cannot be
	 * primitive.
	 */
	public static final String CREATED = "created";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String SENT = "sent";
	public static final String DELIVERY_UUID = "deliveryUuid";
	public static final String DOWNLOADED = "downloaded";
	public static final String FAILURE_COUNT = "failureCount";
	public static final String FAILURE_STATUS_CODE = "failureStatusCode";
	public static final String FAILURE_ERROR_CODE = "failureErrorCode";

	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity
	 **/
	public static volatile EntityType<TrustNetworksDeliveryDatabaseEntity> class_;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#id
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Long> id;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#uuid
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, UUID> uuid;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#deliveryShareUuid
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, UUID> deliveryShareUuid;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#recipientEmail
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, String> recipientEmail;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#status
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, TrustNetworksDeliveryStatus> status;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#created
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Long> created;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#lastUpdated
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Long> lastUpdated;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#sent
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Long> sent;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#deliveryUuid
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, UUID> deliveryUuid;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#downloaded
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Long> downloaded;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#failureCount
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Integer> failureCount;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#failureStatusCode
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, Integer> failureStatusCode;
	
	/**
	 * @see com.dravanix.trust_networks.domain.forwarding.infrastructure.db.TrustNetworksDeliveryDatabaseEntity#failureErrorCode
	 **/
	public static volatile SingularAttribute<TrustNetworksDeliveryDatabaseEntity, String> failureErrorCode;

}
