/*
 * Why reading or writing the config store failed.
 */
package com.dravanix.config.application.dto;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum ConfigError implements ErrorCode {
    READ_FAILED("config.read.failed"),
    WRITE_FAILED("config.write.failed");

    private final String errorCode;
}
