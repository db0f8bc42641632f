/*
 * Kinds of search hit, which decide the metrics each hit receives.
 */
package com.dravanix.dataroom.domain.search.application;

public enum SearchResultItemType {
    FILE,
    FOLDER,
    DATAROOM
}
