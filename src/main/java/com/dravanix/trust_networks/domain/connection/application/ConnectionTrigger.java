/*
 * Applies a connection event and returns the resulting Connection, which services pass on as their
 * result.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.events.ConnectionEvent;

public interface ConnectionTrigger {

	Connection trigger(ConnectionEvent connectionEvent);

}
