/*
 * Actions a matching block can produce: the default security level or levels 1 to 4.
 */
package com.dravanix.secumails.domain.profiles.model.rule;

public enum ThenAction {
    DEFAULT_SECURITY_LEVEL,
    SECURITY_LEVEL_1,
    SECURITY_LEVEL_2,
    SECURITY_LEVEL_3,
    SECURITY_LEVEL_4
}
