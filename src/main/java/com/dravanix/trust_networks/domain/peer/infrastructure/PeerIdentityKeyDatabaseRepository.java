/*
 * Stores peer identity keys through the JPA entity repository and turns rows back into the
 * PeerIdentityKey model subtypes. Writes go through trigger, which sends each event to a handler.
 * Each handler checks the current status, changes the entity, saves it and maps it back. The
 * private key is serialised to PKCS#8 PEM and encrypted with a key-encryption key from the
 * supplier. Every mapToModel call fetches that key again and decrypts, so every read depends on
 * the same key being available. The sync event id lives on the newest ACTIVE row and is carried
 * over to a key when it is activated.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.peer.model.CertificateSignRequest;
import com.dravanix.trust_networks.domain.peer.model.KeyEncryption;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyEvent;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeyId;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;
import com.dravanix.trust_networks.domain.peer.model.SignedCertificate;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import javax.crypto.SecretKey;

import lombok.extern.log4j.Log4j2;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Limit;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Log4j2
public class PeerIdentityKeyDatabaseRepository implements PeerIdentityKeys {

    /**
     * Paired with an order-by-id-descending lookup, so the newest row in either status wins
     * regardless of which status it has.
     */
    private static final List<PeerIdentityKeyDatabaseEntity.Status> ACTIVE_OR_REGISTERED =
            List.of(PeerIdentityKeyDatabaseEntity.Status.ACTIVE, PeerIdentityKeyDatabaseEntity.Status.REGISTERED);
    /**
     * Limits CSR lookups to keys still waiting for a certificate; ACTIVE or INVALID rows with that
     * csrId are not returned.
     */
    private static final List<PeerIdentityKeyDatabaseEntity.Status> CREATED_OR_REGISTERED =
            List.of(PeerIdentityKeyDatabaseEntity.Status.CREATED, PeerIdentityKeyDatabaseEntity.Status.REGISTERED);

    private final PeerIdentityKeyEntityRepository entityRepository;
    private final Supplier<SecretKey> keyEncryptionKeySupplier;

    @Autowired
    public PeerIdentityKeyDatabaseRepository(PeerIdentityKeyEntityRepository entityRepository,
                                             KeyEncryptionKeyProvider keyEncryptionKeyProvider) {
        this.entityRepository = entityRepository;
        // Calls the provider on each encrypt or decrypt rather than once here, so no key is
        // fetched or created when the bean is constructed.
        this.keyEncryptionKeySupplier = keyEncryptionKeyProvider::getOrCreateKey;
    }

    /**
     * Creates a repository with a fixed key encryption key.
     */
    PeerIdentityKeyDatabaseRepository(PeerIdentityKeyEntityRepository entityRepository,
                                      SecretKey keyEncryptionKey) {
        this.entityRepository = entityRepository;
        // Uses the same key for every call and skips the provider entirely.
        this.keyEncryptionKeySupplier = () -> keyEncryptionKey;
    }

    @Override
    public List<PeerIdentityKey> getAll() {
        // Decrypts and parses every row, so one row with an unparsable CSR or certificate makes
        // the whole call throw.
        return entityRepository.findAll().stream().map(this::mapToModel).toList();
    }

    @Override
    public Optional<PeerIdentityKey.Active> getActive() {
        // Takes the newest ACTIVE row by id. The filter and cast only narrow the mapped result to
        // the Active type.
        return entityRepository.findFirstByStatusOrderByIdDesc(PeerIdentityKeyDatabaseEntity.Status.ACTIVE)
                .map(this::mapToModel)
                .filter(PeerIdentityKey.Active.class::isInstance)
                .map(PeerIdentityKey.Active.class::cast);
    }

    @Override
    public Optional<PeerIdentityKey.ActiveOrRegistered> getActiveOrRegistered() {
        return entityRepository.findFirstByStatusInOrderByIdDesc(ACTIVE_OR_REGISTERED)
                .map(this::mapToModel)
                .filter(PeerIdentityKey.ActiveOrRegistered.class::isInstance)
                .map(PeerIdentityKey.ActiveOrRegistered.class::cast);
    }

    @Override
    public Optional<PeerIdentityKey> getById(PeerIdentityKeyId id) {
        return entityRepository.findByUuid(id.getId()).map(this::mapToModel);
    }

    @Override
    public Optional<PeerIdentityKey> getByCsrId(UUID csrId) {
        // Returns empty when the CSR belongs to a key that is already ACTIVE or INVALID.
        return entityRepository.findByCsrIdAndStatusIn(csrId, CREATED_OR_REGISTERED).map(this::mapToModel);
    }

    @Override
    public long getLastSyncEventId() {
        // The query orders ACTIVE rows by id descending and Limit.of(1) keeps the first, so this
        // returns the newest active key's value, or 0 when no key is active.
        return entityRepository.findLastSyncEventId(PeerIdentityKeyDatabaseEntity.Status.ACTIVE, Limit.of(1))
                .stream()
                .findFirst()
                .orElse(0L);
    }

    @Override
    @Transactional
    public void updateLastSyncEventId(long eventId) {
        // The query only raises the stored value. For example, with 10 stored, 7 changes nothing
        // and 12 stores 12. It touches every ACTIVE row.
        entityRepository.updateLastSyncEventIdForActive(eventId, PeerIdentityKeyDatabaseEntity.Status.ACTIVE);
    }

    @Override
    public PeerIdentityKey trigger(PeerIdentityKeyEvent event) {
        // The switch has pattern cases and no default, so it must cover every event subtype. A new
        // subtype will not compile until a case is added here.
        return switch (event) {
            case PeerIdentityKeyEvent.Created e -> handleCreated(e);
            case PeerIdentityKeyEvent.Registered e -> handleRegistered(e);
            case PeerIdentityKeyEvent.Activated e -> handleActivated(e);
            case PeerIdentityKeyEvent.Invalidated e -> handleInvalidated(e);
        };
    }

    private PeerIdentityKey handleCreated(PeerIdentityKeyEvent.Created event) {
        // Encrypts the PEM-encoded private key before storing it. The public key, CSR and baseUrl
        // are stored unencrypted.
        var entity = new PeerIdentityKeyDatabaseEntity(
                event.getPeerIdentityKeyId().getId(),
                PeerIdentityKeyDatabaseEntity.Status.CREATED,
                KeyEncryption.encrypt(serializePrivateKey(event.getKeyPair().getPrivate()), keyEncryptionKeySupplier.get()),
                serializePublicKey(event.getKeyPair().getPublic()),
                event.getCertificateSignRequest().getPem(),
                event.getCertificateSignRequest().getCsrId(),
                event.getWhen().toEpochMilli(),
                event.getBaseUrl()
        );
        // With IDENTITY generation the id is assigned on save. Mapping back decrypts the key that
        // was just encrypted, so a bad key-encryption key shows up at creation.
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    private PeerIdentityKey handleRegistered(PeerIdentityKeyEvent.Registered event) {
        var entity = findExistingEntity(event.getPeerIdentityKeyId());
        // Rejects a repeated or out-of-order registration rather than overwriting peerId.
        if (entity.status != PeerIdentityKeyDatabaseEntity.Status.CREATED) {
            throw new IllegalStateException("Can only register a Created key, but "
                    + event.getPeerIdentityKeyId() + " is in status " + entity.status);
        }
        entity.status = PeerIdentityKeyDatabaseEntity.Status.REGISTERED;
        entity.peerId = event.getPeerId().getId();
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    private PeerIdentityKey handleActivated(PeerIdentityKeyEvent.Activated event) {
        // Read before this entity becomes ACTIVE, so the value comes from the previously newest
        // active key. This lets a new key continue that key's sync position, or 0 if there was
        // none.
        var lastSyncEventId = getLastSyncEventId();
        var entity = findExistingEntity(event.getPeerIdentityKeyId());
        if (entity.status != PeerIdentityKeyDatabaseEntity.Status.REGISTERED) {
            throw new IllegalStateException("Can only activate a Registered key, but "
                    + event.getPeerIdentityKeyId() + " is in status " + entity.status);
        }
        var certificate = event.getSignedCertificate();
        entity.status = PeerIdentityKeyDatabaseEntity.Status.ACTIVE;
        entity.signedCertificate = serializeCertificate(certificate);
        // BigInteger.toString(16) gives lowercase hex without leading zeros.
        entity.serialNumber = certificate.getSerialNumber().toString(16);
        entity.authorityKeyId = certificate.getAuthorityKeyId().getKeyId();
        entity.validFrom = certificate.getValidFrom().toEpochMilli();
        entity.validTo = certificate.getValidTo().toEpochMilli();
        // Copies the sync position over, so later updates that only increase it continue from
        // where the older key stopped.
        entity.lastSyncEventId = lastSyncEventId;
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    /**
     * No status check, so a key in any state, including one already INVALID, can be invalidated;
     * invalidAt is overwritten each time.
     */
    private PeerIdentityKey handleInvalidated(PeerIdentityKeyEvent.Invalidated event) {
        var entity = findExistingEntity(event.getPeerIdentityKeyId());
        entity.status = PeerIdentityKeyDatabaseEntity.Status.INVALID;
        entity.invalidAt = event.getWhen().toEpochMilli();
        entityRepository.save(entity);
        return mapToModel(entity);
    }

    /**
     * A missing key is an IllegalStateException because events are expected only for keys that
     * already exist.
     */
    private PeerIdentityKeyDatabaseEntity findExistingEntity(PeerIdentityKeyId id) {
        return entityRepository.findByUuid(id.getId())
                .orElseThrow(() -> new IllegalStateException("Key not found: " + id));
    }

    /**
     * Rebuilds the key pair on every call. A failed decryption or parse surfaces as an
     * IllegalStateException from here.
     */
    private PeerIdentityKey mapToModel(PeerIdentityKeyDatabaseEntity entity) {
        var id = PeerIdentityKeyId.from(entity.uuid);
        var keyPair = deserializeKeyPair(
                KeyEncryption.decrypt(entity.encryptedPrivateKey, keyEncryptionKeySupplier.get()),
                entity.publicKey
        );
        return switch (entity.status) {
            // The stored CSR PEM is parsed again. A parse failure throws instead of giving a
            // partial model.
            case CREATED -> PeerIdentityKey.Created.from(id, keyPair,
                    CertificateSignRequest.from(entity.csr)
                            .getOrElseThrow(err -> new IllegalStateException("Failed to parse CSR: " + err)),
                    entity.baseUrl);
            case REGISTERED -> PeerIdentityKey.Registered.from(id, keyPair,
                    CertificateSignRequest.from(entity.csr)
                            .getOrElseThrow(err -> new IllegalStateException("Failed to parse CSR: " + err)),
                    PeerId.from(entity.peerId), entity.baseUrl);
            // The certificate is parsed before peerId is checked, so a row with both problems
            // reports the certificate failure.
            case ACTIVE -> {
                var signedCertificate = SignedCertificate.from(entity.signedCertificate)
                        .getOrElseThrow(err -> new IllegalStateException("Failed to parse certificate: " + err));
                if (entity.peerId == null) {
                    throw new IllegalStateException("Active peer identity key is missing peer id: " + entity.uuid);
                }
                yield PeerIdentityKey.Active.from(id, keyPair, PeerId.from(entity.peerId),
                        signedCertificate, entity.baseUrl);
            }
            // An INVALID row without invalidAt maps to a null time rather than failing.
            case INVALID -> PeerIdentityKey.Invalid.from(id, keyPair,
                    entity.invalidAt != null ? UniformPreciseTime.from(entity.invalidAt) : null);
        };
    }

    private static String serializePrivateKey(PrivateKey key) {
        try (var stringWriter = new StringWriter();
             var pemWriter = new JcaPEMWriter(stringWriter)) {
            // A null encryptor writes a plain PKCS#8 PEM. Encryption is applied afterwards by
            // KeyEncryption in handleCreated.
            pemWriter.writeObject(new JcaPKCS8Generator(key, null));
            // Flushing before reading the writer's text makes sure the buffered PEM has actually
            // been written out.
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to serialize private key", e);
        }
    }

    private static String serializePublicKey(PublicKey key) {
        try (var stringWriter = new StringWriter();
             var pemWriter = new JcaPEMWriter(stringWriter)) {
            pemWriter.writeObject(key);
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to serialize public key", e);
        }
    }

    private static String serializeCertificate(SignedCertificate cert) {
        try (var stringWriter = new StringWriter();
             var pemWriter = new JcaPEMWriter(stringWriter)) {
            // Writes the certificate object held by SignedCertificate, not the wrapper itself.
            pemWriter.writeObject(cert.getCertificate());
            pemWriter.flush();
            return stringWriter.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to serialize certificate", e);
        }
    }

    private static KeyPair deserializeKeyPair(String privateKeyPem, String publicKeyPem) {
        try {
            // Key conversion uses the JDK's providers, so the keys are "EC" keys that the JDK's
            // SHA384withECDSA signatures (proof of possession, peer tokens) accept.
            var converter = new JcaPEMKeyConverter();
            PrivateKey privateKey;
            try (var parser = new PEMParser(new StringReader(privateKeyPem))) {
                var object = parser.readObject();
                // Accepts both a key-pair PEM and a bare PKCS#8 PrivateKeyInfo; the PKCS#8 form is
                // what serializePrivateKey writes.
                if (object instanceof PEMKeyPair keyPair) {
                    privateKey = converter.getPrivateKey(keyPair.getPrivateKeyInfo());
                } else {
                    privateKey = converter.getPrivateKey(PrivateKeyInfo.getInstance(object));
                }
            }
            PublicKey publicKey;
            try (var parser = new PEMParser(new StringReader(publicKeyPem))) {
                // The public key PEM is read as SubjectPublicKeyInfo, which is the form
                // JcaPEMWriter writes for a PublicKey.
                publicKey = converter.getPublicKey(SubjectPublicKeyInfo.getInstance(parser.readObject()));
            }
            // KeyPair takes the public key first, then the private key.
            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to deserialize key pair", e);
        }
    }
}
