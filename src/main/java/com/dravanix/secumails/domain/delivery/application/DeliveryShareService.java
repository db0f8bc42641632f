/*
 * The delivery domain's shares, files and access descriptors on MESSAGE, NODE, NODE_SEGMENT and
 * ACCESSDESCRIPTOR: registers and deletes outgoing shares (publishing DeliveryShareRegistered and
 * DeliveryShareDeleted), reads them for forwarding, and stores files and access descriptors that a
 * partner sends.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.model.DeliveryShareDeleted;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.secumails.domain.delivery.infrastructure.CreateAccessDescriptorFromPartner;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryFileDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.FileNodePublicDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.FindAccessibleOwner;
import com.dravanix.secumails.domain.delivery.infrastructure.FindReleasableAccessDescriptorUser;
import com.dravanix.secumails.domain.delivery.infrastructure.HasReleasableAccessDescriptors;
import com.dravanix.secumails.domain.delivery.infrastructure.ReceiveFileFromExtern;
import com.dravanix.secumails.domain.delivery.infrastructure.SegmentPublicDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.SegmentStorage;
import com.dravanix.secumails.domain.delivery.infrastructure.db.AccessDescriptorDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.AccessDescriptorJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.DeliveryJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.MessageDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.MessageJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.NodeDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.NodeJpaRepository;
import com.dravanix.secumails.domain.delivery.infrastructure.db.SegmentDatabaseEntity;
import com.dravanix.secumails.domain.delivery.infrastructure.db.SegmentJpaRepository;
import com.dravanix.secumails.domain.delivery.model.DeliveryShareRegistered;
import com.dravanix.trust_networks.forwarding.event.DeliveryShareWithdrawnEvent;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores shares as MESSAGE rows, their files as NODE rows and each file's content as indexed
 * SEGMENT rows. The segment bytes live in SegmentStorage under a storage-slot UUID. Access
 * descriptors are keyed by an accessible UUID, which is a message, share or node UUID. A local
 * share arrives whole through registerShare. A partner's files arrive in steps:
 * createFileForDelivery, then createSegmentForDelivery for each index, then
 * commitSegmentForDelivery, which fails unless that segment was written first. deleteShare walks
 * the same tree from segments up to the message. Lookups are by share UUID and yield empty or
 * throw IllegalStateException where the row must exist.
 */
@Service
@Transactional
@RequiredArgsConstructor
public class DeliveryShareService implements DeliveryDataPort, DeliveryFileDataPort, ReceiveFileFromExtern,
        CreateAccessDescriptorFromPartner, FindAccessibleOwner, FindReleasableAccessDescriptorUser,
        HasReleasableAccessDescriptors {

    private final MessageJpaRepository messages;
    private final DeliveryJpaRepository deliveries;
    private final NodeJpaRepository nodes;
    private final SegmentJpaRepository segments;
    private final AccessDescriptorJpaRepository accessDescriptors;
    private final SegmentStorage segmentStorage;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    /**
     * Carries DeliveryShareRegistered and DeliveryShareWithdrawnEvent; DeliveryShareDeleted goes
     * through the Spring publisher below.
     */
    private final DomainEventPublisher domainEventPublisher;
    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Registers an outgoing share from the signed-in user (or none) with one segment per file and
     * publishes DeliveryShareRegistered.
     */
    public DeliveryShareDTO registerShare(String sender, String subject, String body, List<String> recipients,
                                          Map<String, byte[]> files) throws IOException {
        // The new share has security level 0, no expiration, no password and notifications on.
        // Recipients are joined with ';', which recipientsOf splits back apart.
        var message = newMessage(sender, subject, body, 0, String.join(";", recipients), null, null, false);
        for (var file : files.entrySet()) {
            // Each map entry becomes one file whose length is its byte count and whose
            // modification time is now.
            var node = newNode(message, file.getKey(), file.getValue().length, System.currentTimeMillis());
            // The whole file is stored as segment 0; transfer and content lengths are equal
            // because the bytes are stored unchanged.
            var segment = storeSegment(node, 0, new ByteArrayInputStream(file.getValue()), file.getValue().length,
                    file.getValue().length);
            // The hash is the Base64 SHA-256 of the raw bytes. Committed is set after storeSegment
            // because storeSegment always resets it to false.
            segment.setTransferHash(sha256(file.getValue()));
            segment.setCommitted(true);
        }
        // Published only after every file is stored, with the outward share UUID.
        domainEventPublisher.publish(DeliveryShareRegistered.now(UUID.fromString(message.getShareUuid())));
        return toDto(message);
    }

    /**
     * Withdraws a share (DeliveryShareWithdrawnEvent, while its deliveries are still there), deletes it with its
     * files, deliveries and access descriptors and publishes DeliveryShareDeleted.
     */
    public boolean deleteShare(UUID deliveryShareUuid) {
        // An unknown share returns false without publishing anything.
        var message = messages.findByShareUuid(deliveryShareUuid.toString());
        if (message.isEmpty()) {
            return false;
        }
        domainEventPublisher.publish(DeliveryShareWithdrawnEvent.from(deliveryShareUuid));
        // Collects every UUID a descriptor of this share can be keyed on: message, share and each
        // file.
        var accessibleUuids = new ArrayList<>(List.of(message.get().getUuid(), message.get().getShareUuid()));
        for (var node : nodes.findByMessageOrderById(message.get())) {
            for (var segment : segments.findByNode(node)) {
                // The stored bytes go before the row; a slot already missing on disk does not fail
                // the deletion.
                segmentStorage.delete(segment.getStorageSlotUuid());
                segments.delete(segment);
            }
            accessibleUuids.add(node.getUuid());
            nodes.delete(node);
        }
        // Forces the pending segment and node deletes to run now, ahead of the delivery,
        // descriptor and message deletes below.
        nodes.flush();
        deliveries.deleteAll(deliveries.findByMessage(message.get()));
        accessDescriptors.deleteByAccessibleUuidIn(accessibleUuids);
        messages.delete(message.get());
        // Sent only after every delete of the share has been issued; reaching this point is what
        // yields true.
        applicationEventPublisher.publishEvent(new DeliveryShareDeleted(deliveryShareUuid));
        return true;
    }

    /** A new share of the signed-in user (or none). */
    MessageDatabaseEntity newMessage(String sender, String subject, String body, int securityLevel,
                                     String recipients, Long expirationPeriod, String passwordHash,
                                     boolean suppressNotification) {
        // The two random UUIDs are distinct: uuid identifies the message internally, and shareUuid
        // is the id used in DTOs, events and lookups. The owner is the signed-in user's id, or
        // null without one. The row is saved at once so that nodes can reference it.
        var message = new MessageDatabaseEntity();
        message.setUuid(UUID.randomUUID().toString());
        message.setShareUuid(UUID.randomUUID().toString());
        message.setSender(sender);
        message.setSubject(subject);
        message.setBody(body);
        message.setSecurityLevel(securityLevel);
        message.setRecipients(recipients);
        message.setExpirationPeriod(expirationPeriod);
        message.setPasswordHash(passwordHash);
        message.setSuppressNotification(suppressNotification);
        message.setOwnerUuid(findCurrentlyAuthenticatedService.findCurrentlyAuthenticated()
                .map(user -> user.getId().getId().toString()).orElse(null));
        message.setCreated(System.currentTimeMillis());
        return messages.save(message);
    }

    /**
     * Used where the share must exist; an unknown UUID throws IllegalStateException.
     */
    MessageDatabaseEntity message(String deliveryShareUuid) {
        return messages.findByShareUuid(deliveryShareUuid)
                .orElseThrow(() -> new IllegalStateException("No delivery share " + deliveryShareUuid));
    }

    /** The message of a share, of its message id or of one of its files. */
    Optional<MessageDatabaseEntity> messageOf(String accessibleUuid) {
        // Tries the UUID as a share, then as a message, then as a file, and the first hit wins.
        return messages.findByShareUuid(accessibleUuid)
                .or(() -> messages.findByUuid(accessibleUuid))
                .or(() -> nodes.findByUuid(accessibleUuid).map(NodeDatabaseEntity::getMessage));
    }

    /**
     * Splits on ';', trims and drops blanks, so "a@x; ;b@x" gives [a@x, b@x].
     */
    static List<String> recipientsOf(String recipients) {
        return Arrays.stream(recipients.split(";")).map(String::trim).filter(r -> !r.isEmpty()).toList();
    }

    static DeliveryShareDTO toDto(MessageDatabaseEntity message) {
        return new DeliveryShareDTO(UUID.fromString(message.getShareUuid()), message.getSubject(), message.getBody(),
                message.getSender(), message.getSecurityLevel(), recipientsOf(message.getRecipients()),
                message.getExpirationPeriod(), message.getPasswordHash(), UUID.fromString(message.getUuid()),
                message.isSuppressNotification());
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<DeliveryShareDTO> loadDeliveryData(UUID deliveryUuid) {
        // The parameter is a share UUID; the message UUID does not match here.
        return messages.findByShareUuid(deliveryUuid.toString()).map(DeliveryShareService::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isDeliveryShareExists(UUID deliveryUuid) {
        return messages.existsByShareUuid(deliveryUuid.toString());
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<String> getDeliveryShareForMessageUuid(UUID messageUuid) {
        return messages.findByUuid(messageUuid.toString()).map(MessageDatabaseEntity::getShareUuid);
    }

    @Override
    @Transactional(readOnly = true)
    public List<FileNodePublicDTO> findFiles(UUID deliveryUuid) {
        // Files come in node-id order. The segment count covers every segment row of the file,
        // committed or not, and is narrowed to int. An unknown share gives an empty list.
        return messages.findByShareUuid(deliveryUuid.toString())
                .map(message -> nodes.findByMessageOrderById(message).stream()
                        .map(node -> new FileNodePublicDTO(node.getUuid(), node.getName(), node.getContentLength(),
                                (int) segments.countByNode(node), node.getLastModified()))
                        .toList())
                .orElse(List.of());
    }

    @Override
    @Transactional(readOnly = true)
    public SegmentPublicDTO findSegment(UUID fileUuid, int segmentIndex) {
        // Throws if the file or the segment is missing.
        var segment = segment(fileUuid.toString(), segmentIndex);
        return SegmentPublicDTO.builder()
                .uuid(segment.getUuid())
                .storageSlotUuid(segment.getStorageSlotUuid())
                .contentLength(segment.getContentLength())
                .transferLength(segment.getTransferLength())
                .transferHash(segment.getTransferHash())
                .segmentIndex(segment.getSegmentIndex())
                .contentSupplier(() -> segmentStorage.read(segment.getStorageSlotUuid()))
                .build();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isFileExists(UUID fileUuid) {
        return nodes.existsByUuid(fileUuid.toString());
    }

    /** The owner's user id of the share, its message or one of its files. */
    @Override
    @Transactional(readOnly = true)
    public Optional<String> findOwnerOf(String accessibleUuid) {
        return messageOf(accessibleUuid).map(MessageDatabaseEntity::getOwnerUuid);
    }

    @Override
    public FileNodePublicDTO createFileForDelivery(String filename, String deliveryShareUuid, long contentLength,
                                                   long lastModified) {
        // Fails for an unknown share. The new file reports zero segments because none is stored
        // yet.
        var node = newNode(message(deliveryShareUuid), filename, contentLength, lastModified);
        return new FileNodePublicDTO(node.getUuid(), node.getName(), contentLength, 0, lastModified);
    }

    private NodeDatabaseEntity newNode(MessageDatabaseEntity message, String name, long contentLength,
                                       long lastModified) {
        var node = new NodeDatabaseEntity();
        node.setUuid(UUID.randomUUID().toString());
        node.setMessage(message);
        node.setName(name);
        node.setContentLength(contentLength);
        node.setLastModified(lastModified);
        return nodes.save(node);
    }

    @Override
    public void createSegmentForDelivery(String fileUuid, int segmentIndex, InputStream inputStream,
                                         long transferLength, long contentLength) throws IOException {
        storeSegment(node(fileUuid), segmentIndex, inputStream, transferLength, contentLength);
    }

    private SegmentDatabaseEntity storeSegment(NodeDatabaseEntity node, int segmentIndex, InputStream content,
                                               long transferLength, long contentLength) throws IOException {
        // Sending the same index again reuses the row and its storage slot and overwrites the
        // bytes; a new index gets a fresh UUID and slot.
        var segment = segments.findByNodeAndSegmentIndex(node, segmentIndex).orElseGet(SegmentDatabaseEntity::new);
        if (segment.getUuid() == null) {
            segment.setUuid(UUID.randomUUID().toString());
            segment.setStorageSlotUuid(UUID.randomUUID().toString());
            segment.setNode(node);
            segment.setSegmentIndex(segmentIndex);
        }
        // Bytes are written before the row is saved; if the write throws IOException, the row is
        // not updated by this call.
        segmentStorage.write(segment.getStorageSlotUuid(), content);
        segment.setTransferLength(transferLength);
        segment.setContentLength(contentLength);
        // Every write, including a rewrite of a committed segment, leaves the segment uncommitted
        // until commitSegmentForDelivery.
        segment.setCommitted(false);
        return segments.save(segment);
    }

    @Override
    public void commitSegmentForDelivery(String fileUuid, int segmentIndex, String transferSegmentHash,
                                         long transferLength) {
        // Takes the hash and length as the sender reports them; the stored bytes are not checked
        // against the hash here.
        var segment = segment(fileUuid, segmentIndex);
        segment.setTransferHash(transferSegmentHash);
        segment.setTransferLength(transferLength);
        segment.setCommitted(true);
    }

    private NodeDatabaseEntity node(String fileUuid) {
        return nodes.findByUuid(fileUuid).orElseThrow(() -> new IllegalStateException("No file " + fileUuid));
    }

    private SegmentDatabaseEntity segment(String fileUuid, int segmentIndex) {
        return segments.findByNodeAndSegmentIndex(node(fileUuid), segmentIndex)
                .orElseThrow(() -> new IllegalStateException("No segment " + segmentIndex + " of file " + fileUuid));
    }

    @Override
    public void createAccessDescriptor(String userUuid, String accessKey, String publicKeyHash,
                                       String accessibleUuid) {
        // Each call adds a new row; no existing descriptor for the same user and UUID is looked
        // for.
        var accessDescriptor = new AccessDescriptorDatabaseEntity();
        accessDescriptor.setUserUuid(userUuid);
        accessDescriptor.setAccessKey(accessKey);
        accessDescriptor.setPublicKeyHash(publicKeyHash);
        accessDescriptor.setAccessibleUuid(accessibleUuid);
        accessDescriptors.save(accessDescriptor);
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<UUID> findReleaserUserByProxyAccessibleUuid(UUID proxyAccessibleUuid) {
        // The user of the first descriptor on this UUID that has a key counts as the releaser;
        // with none, the result is empty.
        return accessDescriptors.findFirstByAccessibleUuidAndAccessKeyIsNotNull(proxyAccessibleUuid.toString())
                .map(accessDescriptor -> UUID.fromString(accessDescriptor.getUserUuid()));
    }

    /** Access descriptors without a key on the messages and files that the originator sent. */
    @Override
    @Transactional(readOnly = true)
    public List<IAccessDescriptor> getPendingAccessDescriptorsForOriginator(String originator) {
        // Collects the message and file UUIDs of every share whose sender equals originator; share
        // UUIDs are not included.
        var sent = messages.findBySender(originator);
        var accessibleUuids = new ArrayList<String>();
        sent.forEach(message -> accessibleUuids.add(message.getUuid()));
        nodes.findByMessageIn(sent).forEach(node -> accessibleUuids.add(node.getUuid()));
        return accessDescriptors.findByAccessibleUuidInAndAccessKeyIsNull(accessibleUuids).stream()
                .<IAccessDescriptor>map(accessDescriptor -> accessDescriptor::getAccessibleUuid)
                .toList();
    }

    private static String sha256(byte[] content) {
        try {
            // Every Java platform must provide SHA-256, so the catch below only guards the checked
            // exception.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
