/*
 * Checked failure of a delivery received from a partner, named in ReceiveDeliveryFromPartner's throws clauses.
 */
package com.dravanix.exception;

public class ExternalUsersHaveNoSecuPassSetException extends Exception {
}
