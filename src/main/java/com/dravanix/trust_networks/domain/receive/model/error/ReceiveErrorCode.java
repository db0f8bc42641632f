/*
 * Lists the failure reasons of the receive domain, each paired with a dotted string key.
 */
package com.dravanix.trust_networks.domain.receive.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum ReceiveErrorCode implements ErrorCode {

    INVALID_EMAIL("invalid.email"),
    INVALID_ACCESSIBLE_UUID("invalid.accessible.uuid"),
    INVALID_PUBLIC_KEY_HASH("invalid.public.key.hash"),
    INVALID_ACCESS_KEY("invalid.access.key"),
    USER_NOT_FOUND("user.not.found"),
    FAILED_TO_REGISTER_DELIVERY("failed.to.register.delivery"),
    FAILED_TO_UPLOAD_SEGMENT("failed.to.upload.segment"),
    FAILED_TO_COMMIT_SEGMENT("failed.to.commit.segment"),
    FAILED_TO_REGISTER_ACCESS_DESCRIPTOR("failed.to.register.access.descriptor"),
    ACCESSIBLE_NOT_FORWARDED_TO_RECIPIENT("accessible.not.forwarded.to.recipient"),
    NO_ACCESS_DESCRIPTORS("no.access.descriptors");

    /**
     * Lombok generates getErrorCode, which returns the dotted key, such as "invalid.access.key"
     * for INVALID_ACCESS_KEY.
     */
    @Getter
    final String errorCode;

}
