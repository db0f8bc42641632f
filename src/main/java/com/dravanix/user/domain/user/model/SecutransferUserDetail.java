/*
 * What is needed to show a user: id, e-mail and name.
 */
package com.dravanix.user.domain.user.model;

public record SecutransferUserDetail(SecutransferUserId id,
                                     SecutransferUserEmail email,
                                     SecutransferUserFullName fullName) {

    public static SecutransferUserDetail from(SecutransferUser user) {
        return new SecutransferUserDetail(user.getId(), user.getEmail(), user.getFullName());
    }

    /**
     * The full name, or the e-mail address when the user has no name.
     */
    public String displayName() {
        final var name = fullName.getFullName();
        return name.isEmpty() ? email.getEmail() : name;
    }
}
