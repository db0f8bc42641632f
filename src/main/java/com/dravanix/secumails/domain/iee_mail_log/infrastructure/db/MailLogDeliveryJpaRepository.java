/*
 * Spring Data repository for delivery rows, keyed by their generated long id.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.db;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MailLogDeliveryJpaRepository extends JpaRepository<MailLogDeliveryDatabaseEntity, Long> {
}
