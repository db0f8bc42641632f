/*
 * Narrows the shared ErrorCode contract to the public-link error family.
 */
package com.dravanix.dataroom.domain.access.publiclink.model.errors;

import com.dravanix.domain.commons.model.ErrorCode;

public interface PublicLinkErrorCode extends ErrorCode {
    @Override
    String getErrorCode();
}
