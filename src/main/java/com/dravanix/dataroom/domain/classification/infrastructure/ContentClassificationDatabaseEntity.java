/*
 * Maps one row of CONTENTCLASSIFICATION, linking a content UUID to an integer classification
 * value. The repository reads these rows into domain objects and creates or mutates them when a
 * classification is set.
 */
package com.dravanix.dataroom.domain.classification.infrastructure;

import com.dravanix.dataroom.domain.classification.model.ClassificationContentId;
import com.dravanix.dataroom.domain.classification.model.ClassificationId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "CONTENTCLASSIFICATION")
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ContentClassificationDatabaseEntity {
    /**
     * The database assigns the key on insert, so a new entity keeps id 0 until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "CONTENTID")
    UUID contentId;

    @Column(name = "CLASSIFICATION")
    Integer classification;

    /**
     * Unwraps the value objects into the raw column values.
     */
    public ContentClassificationDatabaseEntity(ClassificationContentId contentId, ClassificationId classification) {
        this.contentId = contentId.getId();
        this.classification = classification.getValue();
    }
}
