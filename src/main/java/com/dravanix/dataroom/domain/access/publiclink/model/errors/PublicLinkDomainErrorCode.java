/*
 * Lists the error codes that public-link operations report, each constant holding the dotted
 * lowercase key returned through PublicLinkErrorCode.
 */
package com.dravanix.dataroom.domain.access.publiclink.model.errors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum PublicLinkDomainErrorCode implements PublicLinkErrorCode {
    TARGET_NOT_FOUND("target.not.found"),
    USER_IS_NOT_AUTHORIZED_TO_CREATE_PUBLIC_LINK("user.is.not.authorized.to.create.public.link"),
    USER_IS_NOT_AUTHORIZED_TO_DELETE_PUBLIC_LINK("user.is.not.authorized.to.delete.public.link"),
    TARGET_ALREADY_HAS_PUBLIC_LINK("target.already.has.public.link"),
    PUBLIC_LINK_NOT_SUPPORTED_FOR_ENCRYPTED_DATAROOM("public.link.not.supported.for.encrypted.dataroom"),
    PUBLIC_LINK_NOT_RESOLVABLE("public.link.not.resolvable");

    /**
     * Set per constant by the Lombok-generated constructor, and the Lombok getter implements
     * getErrorCode from the interface.
     */
    @Getter
    final String errorCode;
}
