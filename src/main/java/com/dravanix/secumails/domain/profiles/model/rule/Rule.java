/*
 * Holds one condition of an if-part: a constraint, an operator, and a value kept as text along
 * with its declared type.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@ToString
@EqualsAndHashCode
public class Rule {
    @Getter
    @NonNull
    private final RuleId id;

    @Getter
    @NonNull
    private final String constraint;

    @Getter
    @NonNull
    private final String operator;

    // in string form
    @Getter
    @NonNull
    private final String value;

    // numeric, string, boolean
    @Getter
    @NonNull
    private final RuleValueType valueType;

    public static Rule from(RuleId id, String constraint, String operator, String value, RuleValueType valueType) {
        return new Rule(id, constraint, operator, value, valueType);
    }

    /**
     * Converts the stored text again on every call using the value type. NUMBER "5" gives a Long
     * and BOOLEAN "yes" gives false, while a malformed number throws NumberFormatException.
     */
    public Object getTypedValue() {
        return valueType.toObject(value);
    }
}
