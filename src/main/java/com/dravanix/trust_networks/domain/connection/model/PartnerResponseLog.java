/*
 * Turns a partner's HTTP response into a short, sanitized text preview for log messages without
 * consuming the response body.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.util.HeaderUtil;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import okhttp3.Response;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PartnerResponseLog {
    /**
     * Counted in bytes by peekBody, not in characters, so bodies longer than this are cut at 512
     * bytes.
     */
    private static final int MAX_PARTNER_BODY_LOG_LENGTH = 512;

    /**
     * Returns a log-safe preview of the response body.  The peeked content is never
     * exposed to the caller without first passing through
     * {@link HeaderUtil#sanitizeForLog(String)}.
     * The original (unsanitized) response body is untouched.
     *
     * <p>{@link okhttp3.Response#peekBody(long)} is used so that the body of
     * {@code response} remains fully readable.
     */
    public static String truncateBodyForLog(final Response response) {
        try {
            return HeaderUtil.sanitizeForLog(response.peekBody(MAX_PARTNER_BODY_LOG_LENGTH).string());
        } catch (IOException e) {
            // A read failure yields this fixed marker so that logging never throws.
            return "<unreadable>";
        }
    }
}
