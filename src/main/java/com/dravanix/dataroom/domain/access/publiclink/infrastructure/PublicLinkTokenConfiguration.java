/*
 * Spring configuration for public link tokens. It registers the token database entity class as a
 * bean set and builds the two listeners that react to deleted datarooms and folders, each given
 * the same PublicLinkTokens bean. It also holds the REST path prefix that the public link
 * controllers map under.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure;

import com.dravanix.dataroom.domain.access.publiclink.infrastructure.listener.contentdeleted.PublicLinkTokenDataroomDeletedListener;
import com.dravanix.dataroom.domain.access.publiclink.infrastructure.listener.contentdeleted.PublicLinkTokenFolderDeletedListener;
import com.dravanix.dataroom.domain.access.publiclink.infrastructure.repository.PublicLinkTokenDatabaseEntity;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * No bean method here calls another, so the configuration needs no proxy to return shared
 * instances.
 */
@Configuration(proxyBeanMethods = false)
public class PublicLinkTokenConfiguration {

  /**
   * Both ListPublicParentContentController and ListPublicLinksOverviewController use this as their
   * request mapping.
   */
  public static final String PUBLIC_LINK_API_V1_PATH_PREFIX = "/api/dataroom/v1/publiclink";

  @Bean
  Set<Class<?>> publicLinkTokenEntityClasses() {
    // Set.of returns an immutable one-element set.
    return Set.of(PublicLinkTokenDatabaseEntity.class);
  }

  @Bean
  PublicLinkTokenDataroomDeletedListener publicLinkTokenDataroomDeletedListener(
      PublicLinkTokens publicLinkTokens) {
    return new PublicLinkTokenDataroomDeletedListener(publicLinkTokens);
  }

  @Bean
  PublicLinkTokenFolderDeletedListener publicLinkTokenFolderDeletedListener(
      PublicLinkTokens publicLinkTokens) {
    return new PublicLinkTokenFolderDeletedListener(publicLinkTokens);
  }
}
