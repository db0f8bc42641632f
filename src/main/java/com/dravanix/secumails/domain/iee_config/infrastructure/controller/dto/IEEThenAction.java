/*
 * Outcome an IfThenBlockDTO names: the default or one of four security levels.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

public enum IEEThenAction {
    DEFAULT_SECURITY_LEVEL,
    SECURITY_LEVEL_1,
    SECURITY_LEVEL_2,
    SECURITY_LEVEL_3,
    SECURITY_LEVEL_4
}
