/*
 * A connection that has a connection user, so a partner can authenticate against it.
 */
package com.dravanix.trust_networks.domain.connection.model;

import com.dravanix.trust_networks.domain.user.model.UserId;

public interface ConnectableConnection extends Connection {

    UserId getConnectionUserId();
}
