/*
 * Maps a profile row of PROFILES_PROFILE together with its user-group links and its ordered
 * if-then blocks, both owned and cascaded in full. The user-group links are written through the
 * PROFILEID join column from this side. The blocks are written from the block side, so each
 * block's profile must point here before the flush. The rows are cached second-level with
 * read-write concurrency, and the named graph lets repository queries fetch userGroups eagerly.
 */
package com.dravanix.secumails.domain.profiles.infrastructure.db;

import com.dravanix.secumails.domain.profiles.model.rule_configuration.RuleConfigType;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.NamedAttributeNode;
import jakarta.persistence.NamedEntityGraph;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Entity
@Table(name = "PROFILES_PROFILE")
@NamedEntityGraph(name = "Profile.withUserGroups", attributeNodes = {@NamedAttributeNode("userGroups")})
@Getter
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ProfileDatabaseEntity implements Serializable {

    private static final long serialVersionUID = -6218746763722883456L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @JdbcTypeCode(SqlTypes.UUID)
    @Column(name = "UUID", columnDefinition = "uuid", nullable = false, unique = true)
    private UUID uuid;

    @Setter
    @Column(name = "NAME", nullable = false)
    private String name;

    // Values longer than 20 characters do not fit this column.
    @Setter
    @Column(name = "CONSUMER_KEY", nullable = false, length = 20)
    private String consumerKey;

    // Unidirectional: Hibernate writes PROFILEID on each group row from this collection, and
    // ProfileUserGroupDatabaseEntity.profileId only reads it back.
    @Setter
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    @JoinColumn(name = "PROFILEID", nullable = false, updatable = false)
    private Set<ProfileUserGroupDatabaseEntity> userGroups = new HashSet<>();

    // Both rule config columns are nullable, so a profile may have no rule configuration.
    @Setter
    @Enumerated(EnumType.STRING)
    @Column(name = "RULE_CONFIG_TYPE")
    private RuleConfigType ruleConfigType;

    @Setter
    @Column(name = "RULE_CONFIG_VALUE")
    private String ruleConfigValue;

    // mappedBy makes IfThenBlockDatabaseEntity.profile the side that sets the key, so a block
    // added here without setProfile has no PROFILE_ID and breaks the not-null column on flush.
    @Setter
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true, mappedBy = "profile")
    @OrderBy("orderNumber ASC")
    @BatchSize(size = 25)
    private List<IfThenBlockDatabaseEntity> ifThenBlocks = new ArrayList<>();

    // Set only through the constructor; updatedAt is the only timestamp with a setter.
    @Column(name = "CREATEDAT")
    private long createdAt;

    @Setter
    @Column(name = "UPDATEDAT")
    private long updatedAt;

    public ProfileDatabaseEntity(UUID uuid, long createdAt) {
        this.uuid = uuid;
        this.createdAt = createdAt;
    }

}
