/*
 * Static metamodel for the classification entity, giving type-checked attribute handles and their
 * names as string constants for JPA criteria queries.
 */
package com.dravanix.dataroom.domain.classification.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(ContentClassificationDatabaseEntity.class)
public abstract class ContentClassificationDatabaseEntity_ {

	public static final String ID = "id";
	public static final String CONTENT_ID = "contentId";
	public static final String CLASSIFICATION = "classification";


	/**
	 * The persistence provider fills these fields when the persistence unit starts; before that
	 * they are null.
	 */
	public static volatile EntityType<ContentClassificationDatabaseEntity> class_;

	public static volatile SingularAttribute<ContentClassificationDatabaseEntity, Long> id;
	public static volatile SingularAttribute<ContentClassificationDatabaseEntity, UUID> contentId;
	public static volatile SingularAttribute<ContentClassificationDatabaseEntity, Integer> classification;

}
