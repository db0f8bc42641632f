/*
 * A user as handed to the trust-network extensions: e-mail and id as text.
 */
package com.dravanix.model;

public interface IUser {

    String getEmail();

    String getUuid();
}
