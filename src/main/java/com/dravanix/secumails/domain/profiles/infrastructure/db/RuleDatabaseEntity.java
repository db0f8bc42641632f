/*
 * Maps one rule of a profile to a row of PROFILES_RULE, cached in the second-level cache with
 * read-write concurrency. A new row is made through the UUID constructor, and then apply copies
 * the domain rule's attributes and its position into the mapped columns. The protected no-argument
 * constructor is there for JPA only. The if-then block link is only ever read by this entity,
 * never written by it.
 */
package com.dravanix.secumails.domain.profiles.infrastructure.db;

import com.dravanix.secumails.domain.profiles.model.rule.Rule;
import com.dravanix.secumails.domain.profiles.model.rule.RuleValueType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "PROFILES_RULE")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode
public class RuleDatabaseEntity implements Serializable {

	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PROPERTIES ------------------------------//
	
	private static final long serialVersionUID = -1965035761962674142L;

	/**
	 * The database's identity column assigns the key on insert, so the primitive stays 0 until the
	 * row is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	/**
	 * The UUID is set only by the public constructor and never changed by apply, so it stays the
	 * row's stable outside identifier; the column must be unique.
	 */
	@JdbcTypeCode(SqlTypes.UUID)
	@Column(name = "UUID", nullable = false, unique = true, columnDefinition = "uuid")
	private UUID uuid;

	@Column(name = "CONSTRAINT_TYPE", nullable = false)
	private String constraint;
	
	@Column(name = "OPERATOR", nullable = false)
	private String operator;
	
	@Column(name = "RULE_VALUE", nullable = false)
	private String value;

	/**
	 * The enum is stored by constant name, so renaming a RuleValueType constant breaks reading
	 * existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "RULE_VALUE_TYPE", nullable = false)
	private RuleValueType valueType;

	@Column(name = "RULE_ORDER", nullable = false)
	private int orderNumber;

	/**
	 * Because the column is neither insertable nor updatable, this entity never writes it and only
	 * reads it back; it is null when the column holds no value.
	 */
	@Column(name = "IF_THEN_BLOCK_ID", insertable = false, updatable = false)
	private Long ifThenBlockId;
	
	//──────────────────────────────────────────────────────────────────────────────
	//------------------------------ PUBLIC API ------------------------------//
	
	public RuleDatabaseEntity(UUID uuid) {
		this.uuid = uuid;
	}
	
	/**
	 * Overwrites every rule attribute in place while leaving id and uuid alone, so applying again
	 * updates the same row; for example apply(rule, 2) stores RULE_ORDER 2.
	 */
	public void apply(Rule rule, int orderNumber) {
		this.constraint = rule.getConstraint();
		this.operator = rule.getOperator();
		this.value = rule.getValue();
		this.valueType = rule.getValueType();
		this.orderNumber = orderNumber;
	}
}
