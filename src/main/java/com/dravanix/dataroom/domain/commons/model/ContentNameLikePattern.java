/*
 * Escapes a literal so that it matches only itself inside a SQL LIKE pattern, using '/' as the
 * escape character. Callers must append ESCAPE_CLAUSE after the pattern, or the database will not
 * treat '/' as an escape.
 */
package com.dravanix.dataroom.domain.commons.model;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ContentNameLikePattern {

    public static final char ESCAPE_CHARACTER = '/';
    /**
     * Evaluates to " ESCAPE '/'".
     */
    public static final String ESCAPE_CLAUSE = " ESCAPE '" + ESCAPE_CHARACTER + "'";

    /**
     * A null literal throws a NullPointerException at the first replace.
     */
    public static String escapeLiteral(String literal) {
        String stringWithEscapedSpecialLikeChars = literal;

        String escapeString = String.valueOf(ESCAPE_CHARACTER);
        // The escape character is doubled first, because doing it later would also double the
        // slashes just added before % and _. For example, "a_b/%" becomes "a_b//%", then
        // "a_b///%", then "a/_b///%".
        stringWithEscapedSpecialLikeChars =
            stringWithEscapedSpecialLikeChars.replace(escapeString, escapeString + escapeString);
        stringWithEscapedSpecialLikeChars =
            stringWithEscapedSpecialLikeChars.replace("%", escapeString + "%");
        stringWithEscapedSpecialLikeChars =
            stringWithEscapedSpecialLikeChars.replace("_", escapeString + "_");

        return stringWithEscapedSpecialLikeChars;
    }
}
