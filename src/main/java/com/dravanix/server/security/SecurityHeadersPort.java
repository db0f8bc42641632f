/*
 * Sets the security response headers on a filter chain.
 */
package com.dravanix.server.security;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;

public interface SecurityHeadersPort {

    /**
     * The usual security headers with a Content-Security-Policy that allows no inline script or
     * style.
     */
    void configureHeadersWithoutUnsafeInline(HttpSecurity http);
}
