/*
 * Builds the ORDER BY part of SQL text assembled in a StringBuilder. Sort properties are checked
 * against a fixed whitelist, because each property name is pasted straight into the SQL. The
 * keyword constants are fragments that callers concatenate; all but SELECT start with a space.
 */
package com.dravanix.dataroom.domain.commons.infrastructure;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.Sort;

public class DatabaseViewService {

    public static final String FROM = " from";

    public static final String SELECT = "Select";

    public static final String WHERE = " where";

    public static final String AND = " and";

    public static final String OR = " or";

    /**
     * The match is case-sensitive on the raw property string, which is why both lastModified and
     * lastmodified are listed.
     */
    private static final Set<String> ALLOWED_ORDER_BY_COLUMNS = Set.of(
        "UUID",
        "ID",
        "name",
        "size",
        "sharer",
        "state",
        "lastModified",
        "lastmodified",
        "sharedAt",
        "madeAccessibleAt"
    );

    /**
     * Appends to the caller's builder in place. The builder should therefore end exactly where the
     * clause belongs.
     */
    public void appendOrderBy(Sort sort, StringBuilder sql) {
        if (sort.isUnsorted()) {
            return;
        }
        sql.append(" order by ");

        var orderByClause = sort
            .stream()
            .map(sortOptions -> {
                var sortProperty = sortOptions.getProperty();
                if (!ALLOWED_ORDER_BY_COLUMNS.contains(sortProperty)) {
                        // This exception escapes from collect, so no column list is appended after
                        // the keyword.
                        throw new IllegalArgumentException("Ordering by the requested property is not allowed");
                }

                // Yields, for example, "name ASC". Several orders are joined by ", ", as in "name
                // ASC, size DESC".
                return sortProperty + " " + sortOptions.getDirection().name();
            })
            .collect(Collectors.joining(", "));

        sql.append(orderByClause);
    }
}
