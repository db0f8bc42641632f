/*
 * Merges the entity class sets from the profile configuration and IEE mail log sources into one
 * set bean, so both groups of entity types can be injected as a single collection.
 */
package com.dravanix.secumails.domain.common.infrastructure;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class SecumailsDomainConfiguration {

	@Bean
	Set<Class<?>> secumailsDomainEntityClasses(@Qualifier("profileConfigurationEntityClasses") Set<Class<?>> profileConfigurationEntityClasses, @Qualifier("ieeMailLogEntityClasses") Set<Class<?>> ieeMailLogEntityClasses) {
		// A new HashSet is built, so the two qualified input sets are never modified, and a class
		// found in both sets appears only once.
		HashSet<Class<?>> entityClasses = new HashSet<>();
		entityClasses.addAll(profileConfigurationEntityClasses);
		entityClasses.addAll(ieeMailLogEntityClasses);
		return entityClasses;
	}

}
