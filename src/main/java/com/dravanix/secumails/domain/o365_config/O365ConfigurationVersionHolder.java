/*
 * Holds one shared configuration version timestamp that readers fetch and that refresh replaces
 * with the current time. The AtomicReference lets concurrent threads see the latest value without
 * locking.
 */
package com.dravanix.secumails.domain.o365_config;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

/**
 * Version timestamp for Microsoft O365 configuration.
 */
@Component
public class O365ConfigurationVersionHolder {

  /**
   * Starts at the object's creation time, so a version exists before any refresh. When refreshes
   * run concurrently, the last instant written is kept.
   */
  private final AtomicReference<Instant> currentVersion = new AtomicReference<>(Instant.now());

  /**
   * Get the current configuration version as an Instant. Defensive copying is not needed because
   * Instant is immutable.
   *
   * @return current version instant
   */
  public Instant getCurrentVersion() {
    return currentVersion.get();
  }

  /**
   * Get the current configuration version as an ISO-8601 formatted String.
   *
   * @return current version as ISO-8601 string
   */
  public String getCurrentVersionAsString() {
    return getCurrentVersion().toString();
  }

  /**
   * Refresh the version timestamp to the current time. Thread-safe.
   */
  public void refresh() {
    currentVersion.set(Instant.now());
  }
}
