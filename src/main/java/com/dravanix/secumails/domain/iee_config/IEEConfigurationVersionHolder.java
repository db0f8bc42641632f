/*
 * Keeps a timestamp that serves as the configuration version: it starts at construction time, and
 * refresh replaces it with the current instant.
 */
package com.dravanix.secumails.domain.iee_config;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
public class IEEConfigurationVersionHolder {

	/**
	 * AtomicReference lets threads read and refresh the version without locking.
	 */
	private final AtomicReference<Instant> currentVersion = new AtomicReference<>(Instant.now());

	public Instant getCurrentVersion() {
		return currentVersion.get();
	}

	public String getCurrentVersionAsString() {
		return getCurrentVersion().toString();
	}

	public void refresh() {
		currentVersion.set(Instant.now());
	}

}
