/*
 * Registers two beans for the mail-log module: the set of its delivery and recipient database
 * entity classes, and a UTC system clock that MailLogService uses for window boundaries and
 * delivery creation times.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure;

import com.dravanix.secumails.domain.iee_mail_log.infrastructure.db.MailLogDeliveryDatabaseEntity;
import com.dravanix.secumails.domain.iee_mail_log.infrastructure.db.MailLogRecipientDatabaseEntity;

import java.time.Clock;
import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Wires the {@code iee_mail_log} domain infrastructure: its entity classes and the {@link Clock}
 * the {@code MailLogService} injects.
 */
@Configuration(proxyBeanMethods = false)
public class IeeMailLogConfiguration {

  /** The entity classes this module persists. */
  @Bean
  Set<Class<?>> ieeMailLogEntityClasses() {
    // Set.of returns an immutable set.
    return Set.of(MailLogDeliveryDatabaseEntity.class, MailLogRecipientDatabaseEntity.class);
  }

  /** The system UTC clock. */
  @Bean
  Clock ieeMailLogClock() {
    // Replacing this bean with a fixed Clock pins every mail-log window and creation timestamp.
    return Clock.systemUTC();
  }
}
