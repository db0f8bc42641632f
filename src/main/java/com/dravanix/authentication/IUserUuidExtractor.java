/*
 * Finds the id of the user a request acts for, from what the request carries (e.g. a partner
 * token). FindCurrentlyAuthenticatedService asks the extractors when the signed-in name is no
 * user's e-mail.
 */
package com.dravanix.authentication;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

public interface IUserUuidExtractor {

    Optional<String> extractUserUuidFromRequest(HttpServletRequest request);
}
