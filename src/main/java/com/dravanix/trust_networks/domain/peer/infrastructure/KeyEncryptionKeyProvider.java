/*
 * Holds the single key-encryption key for this package, with LoadConfig and StoreConfig as its
 * only persistence and getOrCreateKey as the one entry point.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.config.application.LoadConfig;
import com.dravanix.config.application.StoreConfig;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.util.CryptoUtil;

import javax.crypto.SecretKey;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

/**
 * Returns the per-installation AES key-encryption key (KEK), loading it from the configuration
 * store or generating and storing it on first use. The key is cached after the first lookup.
 */
@Log4j2
@Component
class KeyEncryptionKeyProvider {

    /**
     * Configuration entry the key is read from and written to; changing it points every lookup at
     * a different entry than the one already stored.
     */
    static final ConfigKey CONFIG_KEY =
            ConfigKey.of("dravanix.trustnetworks.peer.identity.kek");

    private final LoadConfig loadConfig;
    private final StoreConfig storeConfig;

    private SecretKey cachedKey;

    KeyEncryptionKeyProvider(LoadConfig loadConfig, StoreConfig storeConfig) {
        this.loadConfig = loadConfig;
        this.storeConfig = storeConfig;
    }

    /**
     * Synchronized so two first callers cannot each generate and store a different key; the lock
     * also guards reads of cachedKey, which is not volatile.
     */
    synchronized SecretKey getOrCreateKey() {
        if (cachedKey != null) {
            return cachedKey;
        }

        SecretKey stored = loadConfig.loadSecretKey(CONFIG_KEY);
        if (stored != null) {
            cachedKey = stored;
            return cachedKey;
        }

        log.info("Generating new per-installation key encryption key");
        SecretKey newKey = CryptoUtil.getInstance().generateRandomAESKey(256);
        // storeValue reports failure as a present Optional value; throwing here keeps a key that
        // was never stored from being cached and used.
        storeConfig.storeValue(CONFIG_KEY, newKey)
                .ifPresent(e -> { throw new IllegalStateException("Failed to persist KEK: " + e); });
        cachedKey = newKey;
        return cachedKey;
    }
}
