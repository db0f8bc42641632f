/*
 * Converts rule values between text and typed objects, with one parsing strategy per constant.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

public enum RuleValueType {
    STRING {
        @Override
        public Object toObject(String value) {
            return value;
        }
    },
    NUMBER {
        // integral values become Long, anything else is parsed as Double
        @Override
        public Object toObject(String value) {
            try {
                // "42" becomes Long 42, and "4.5" fails here and becomes Double 4.5; text such as
                // "abc" also throws from the second parse.
                return Long.valueOf(value);
            } catch (NumberFormatException e) {
                return Double.valueOf(value);
            }
        }
    },
    BOOLEAN {
        @Override
        public Object toObject(String value) {
            // Only "true", in any letter case, gives true; every other string, null included,
            // gives false.
            return Boolean.valueOf(value);
        }
    };

    public abstract Object toObject(String value);

    /**
     * Picks the type from a runtime object; null and any other class fall back to STRING.
     */
    public static RuleValueType fromObject(Object value) {
        if (value instanceof Number) {
            return NUMBER;
        } else if (value instanceof Boolean) {
            return BOOLEAN;
        } else {
            return STRING;
        }
    }
}
