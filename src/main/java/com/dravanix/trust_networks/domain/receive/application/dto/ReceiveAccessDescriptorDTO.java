/*
 * Carries the public key hash and access key of a received access descriptor.
 */
package com.dravanix.trust_networks.domain.receive.application.dto;

public record ReceiveAccessDescriptorDTO(String publicKeyHash, String accessKey) {

}
