/*
 * Assembles the ForwardingDeliveryDTO for a delivery share inside one read-only transaction. The
 * share's data comes from the delivery port, and its access descriptors and those of each file
 * come from TrustNetworksAccessDescriptorStorage. Each file DTO from ForwardingFileLoader is
 * rebuilt with its own descriptors before everything is combined.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileDTO;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Log4j2
public class ForwardingLoader {

    private final DeliveryDataPort deliveryDataPort;
    private final ForwardingFileLoader forwardingFileLoader;
    private final TrustNetworksAccessDescriptorStorage trustNetworksAccessDescriptorStorage;

    @Transactional(readOnly = true)
    public Optional<ForwardingDeliveryDTO> load(UUID deliveryShareUuid) {
        log.debug("Loading forwarding delivery for deliveryShareUuid: {}", deliveryShareUuid);

        // An unknown share gives an empty Optional, which forward reports as
        // DELIVERYSHARE_NOT_FOUND.
        return deliveryDataPort.loadDeliveryData(deliveryShareUuid)
                .map(this::getForwardingDeliveryDTO);
    }

    @NotNull
    private ForwardingDeliveryDTO getForwardingDeliveryDTO(DeliveryShareDTO deliveryShareDTO) {
        var loadedAccessDescriptorDTOs =
                trustNetworksAccessDescriptorStorage.loadAccessDescriptorDTOs(deliveryShareDTO.id());

        // File descriptors are looked up by file uuid, one storage call per file, while the
        // share's own descriptors use the share id.
        var forwardingFiles = forwardingFileLoader.loadFilesForForwarding(deliveryShareDTO.id()).stream()
                .map(forwardingFileDTO -> ForwardingFileDTO.mapFrom(forwardingFileDTO,
                        trustNetworksAccessDescriptorStorage.loadAccessDescriptorDTOs(forwardingFileDTO.uuid())))
                .toList();

        return ForwardingDeliveryDTO.mapFrom(deliveryShareDTO, loadedAccessDescriptorDTOs, forwardingFiles);
    }
}
