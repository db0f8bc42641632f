/*
 * Names of arguments that several domains validate.
 */
package com.dravanix.domain.commons.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Each constant's code is the text a validation message shows for that argument, e.g. SIZE_IN_BYTE
 * reads "size.in.byte: [...]".
 */
@AllArgsConstructor
public enum DefaultArgumentNameCode implements ArgumentNameCode {
    ACCESS_ROLE_NAME("access.role.name"),
    ASSIGNED_ACCESS_ROLES("assigned.access.roles"),
    ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM("assigned.access.roles.for.user.in.dataroom"),
    CONTENT_IDS("content.ids"),
    DATAROOM("dataroom"),
    DATAROOM_CONTENT_PATH("dataroom.content.path"),
    EMAIL("email"),
    EMAILS("emails"),
    FILE("file"),
    FILE_NAME("file.name"),
    FOLDER("folder"),
    FOLDER_NAME("folder.name"),
    GROUP_IDS("group.ids"),
    ID("id"),
    NAME("name"),
    PAGE("page"),
    PAGE_SIZE("page.size"),
    PARENT_ID("parent.id"),
    PENDING_ASSIGNED_ACCESS_ROLES("pending.assigned.access.roles"),
    SEARCH_TERM("search.term"),
    /**
     * ChunkSize reports sizes of zero or below against this code, while FileSize reports negative
     * sizes against SIZE_IN_BYTE.
     */
    SIZE("size"),
    SIZE_IN_BYTE("size.in.byte"),
    USER("user"),
    UUID("uuid"),
    /**
     * FileVersion reports versions below 1 against this code.
     */
    VERSION("version");

    @Getter
    final String nameCode;
}
