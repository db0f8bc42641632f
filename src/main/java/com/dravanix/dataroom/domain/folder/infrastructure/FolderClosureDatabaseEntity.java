/*
 * JPA row of the folder closure table: each row links a descendant folder to one ancestor, with
 * the distance between them. A folder also has a row pointing to itself at distance 0. Equality
 * and hashing use only this triple, never the generated id. As a result, a row not yet saved and
 * the stored row for the same link compare equal.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "FOLDERCLOSURE")
@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@ToString
public class FolderClosureDatabaseEntity implements Serializable {
    /**
     * The database assigns the key on insert, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    @Column(name = "DESCENDANTFOLDERID")
    private UUID descendantFolderId;

    @Column(name = "ANCESTORFOLDERID")
    private UUID ancestorFolderId;

    /**
     * Number of steps from ancestor down to descendant, where 0 is the self row and 1 is the
     * direct parent.
     */
    @Column(name = "LEVEL")
    private Short level;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // An exact class match is required, so an instance of any subclass never equals an
        // instance of this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        FolderClosureDatabaseEntity that = (FolderClosureDatabaseEntity) obj;
        // The surrogate id is left out on purpose, which keeps `equals` stable across persisting
        // and consistent with `hashCode`.
        return Objects.equals(this.descendantFolderId, that.descendantFolderId) &&
                Objects.equals(this.ancestorFolderId, that.ancestorFolderId) &&
                Objects.equals(this.level, that.level);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.descendantFolderId, this.ancestorFolderId, this.level);
    }
}
