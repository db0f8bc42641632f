/*
 * What an audit record says about its event: column values, the columns whose value could not be
 * found, and optionally the changes made.
 */
package com.dravanix.audit.domain.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class AuditDetails {

    private final Map<String, String> columns;
    private final Set<String> unavailable;
    private final Optional<AuditChanges> changes;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Insertion order is kept, so columns appear in the JSON in the order first given; giving
         * a column again keeps its place unless it was marked unavailable in between.
         */
        private final Map<String, String> columns = new LinkedHashMap<>();
        private final Set<String> unavailable = new LinkedHashSet<>();
        private AuditChanges changes;

        /**
         * Removing the name from unavailable keeps a column out of both sets, so the last call
         * wins: unavailable(UPLOADED_BY) then with(UPLOADED_BY, "x") leaves UPLOADED_BY only in
         * columns.
         */
        public Builder with(AuditColumn column, String value) {
            unavailable.remove(column.name());
            columns.put(column.name(), value);
            return this;
        }

        /**
         * The reverse of with: a value given earlier for this column is dropped.
         */
        public Builder unavailable(AuditColumn column) {
            columns.remove(column.name());
            unavailable.add(column.name());
            return this;
        }

        /**
         * Replaces any changes set before; null clears them.
         */
        public Builder withChanges(AuditChanges changes) {
            this.changes = changes;
            return this;
        }

        /**
         * Copies are made so later builder calls cannot alter built details; no changes give an
         * empty Optional, which Audit writes as an empty list.
         */
        public AuditDetails build() {
            return new AuditDetails(
                    Collections.unmodifiableMap(new LinkedHashMap<>(columns)),
                    Collections.unmodifiableSet(new LinkedHashSet<>(unavailable)),
                    Optional.ofNullable(changes));
        }
    }
}
