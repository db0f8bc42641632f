/*
 * Request body for sending a delivery: a share id, a flag to suppress notification and the sender
 * deliveries. Unknown JSON fields are ignored during binding.
 */
package com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record SendDeliveryRequestDTO(String deliveryShareId, boolean suppressNotification,
                                     List<SenderDeliveryDTO> senderDeliveries) {

}
