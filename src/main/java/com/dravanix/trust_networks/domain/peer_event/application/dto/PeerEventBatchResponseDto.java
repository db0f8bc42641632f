package com.dravanix.trust_networks.domain.peer_event.application.dto;

/**
 * @param processedCount how many peer events were accepted from the batch
 */
public record PeerEventBatchResponseDto(int processedCount) {
}
