/*
 * Whether a user has registered. Accounts created automatically (for a mail recipient or a trust
 * network partner) stay UNREGISTERED.
 */
package com.dravanix.user.domain.user.model;

public enum SecutransferUserState {
    REGISTERED,
    UNREGISTERED
}
