/*
 * Unchecked exception for failures in the connection infrastructure; the constructors mirror
 * RuntimeException's message, message-and-cause and cause-only forms.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure;

public class ConnectionInfrastructureException extends RuntimeException {

  public ConnectionInfrastructureException(String message) {
    super(message);
  }

  public ConnectionInfrastructureException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConnectionInfrastructureException(Throwable cause) {
    super(cause);
  }

}
