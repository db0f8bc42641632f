/*
 * Parses and validates a partner address into a PartnerUrl, returning either the wrapped URL or a
 * single validation error tagged with PARTNER_URL. The checks run cheapest first and stop at the
 * first failure: blank, longer than 50 characters, not parseable as a URL, scheme other than
 * https, then an authority that is not a plain hostname with an optional port.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionArgumentNameCode;

import io.vavr.control.Either;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * A wrapper class which holds a definitely valid URL with https scheme.
 */
@ToString
@EqualsAndHashCode
@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class PartnerUrl {
    private static final int MAX_LENGTH = 50;

    /**
     * Validates a plain hostname (optionally with a port number), no URL scheme allowed.
     * Raw IPv4 dotted-decimal addresses (e.g. "1.2.3.4") and IPv6 literals are rejected.
     */
    private static final String HOSTNAME_PORT_REGEX
            = "^(?!^(?:\\d{1,3}\\.){3}\\d{1,3}(?::\\d+)?$)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)*+"
            + "[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?::\\d+)?$";
    /**
     * The possessive group stops backtracking over the dotted labels, and the leading lookahead
     * rejects an authority made only of four digit groups.
     */
    private static final Pattern HOSTNAME_PORT_PATTERN = Pattern.compile(HOSTNAME_PORT_REGEX);

    @NonNull
    private final URL url;

    public static Either<ArgumentRelatedValidationErrors, PartnerUrl> from(final String partnerUrl) {
        if (StringUtils.isBlank(partnerUrl)) {
            return failure(ValidationErrorCode.BLANK);
        }

        if (partnerUrl.length() > MAX_LENGTH) {
            return failure(ValidationErrorCode.EXCEEDS_MAXIMUM);
        }

        final URL url;
        try {
            url = new URL(partnerUrl);
        } catch (MalformedURLException e) {
            return failure(ValidationErrorCode.NOT_AN_URL);
        }

        if (!url.getProtocol().equals("https")) {
            return failure(ValidationErrorCode.SCHEME_IS_NOT_HTTPS);
        }

        // Only the authority, e.g. node-1.internal:8443, is matched; the path and query are not
        // checked here, and user info containing an @ fails the pattern.
        if (url.getAuthority() == null || !HOSTNAME_PORT_PATTERN.matcher(url.getAuthority()).matches()) {
            return failure(ValidationErrorCode.CONTAINS_INVALID_CHARACTER);
        }

        return Result.success(new PartnerUrl(url));
    }

    @NotNull
    private static Either<ArgumentRelatedValidationErrors, PartnerUrl> failure(
            final ValidationErrorCode validationErrorCode) {
        return Result.fail(ArgumentRelatedValidationErrors
                        .from(ConnectionArgumentNameCode.PARTNER_URL, validationErrorCode));
    }

}
