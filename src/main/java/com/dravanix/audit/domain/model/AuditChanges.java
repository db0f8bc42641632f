/*
 * The fields an audited event changed, each with its value before and after.
 */
package com.dravanix.audit.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class AuditChanges {

    private final List<Change> changes;

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public record Change(String field, String from, String to) {}

    public static final class Builder {

        private final List<Change> changes = new ArrayList<>();

        /**
         * Adds the change only when the two values differ.
         */
        public Builder withString(String field, String from, String to) {
            if (!Objects.equals(from, to)) {
                changes.add(new Change(field, from, to));
            }
            return this;
        }

        public AuditChanges build() {
            return new AuditChanges(List.copyOf(changes));
        }
    }
}
