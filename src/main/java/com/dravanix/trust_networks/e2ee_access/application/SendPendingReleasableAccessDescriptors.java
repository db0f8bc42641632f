/*
 * Declares one operation that sends every pending releasable access descriptor.
 */
package com.dravanix.trust_networks.e2ee_access.application;

public interface SendPendingReleasableAccessDescriptors {
	
	void sendAllPending();

}
