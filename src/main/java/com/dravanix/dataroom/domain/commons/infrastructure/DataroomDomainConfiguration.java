/*
 * Spring configuration that registers beans shared across the dataroom domain. It merges the
 * entity class sets contributed by each dataroom module into one set. It also exposes the GraphQL
 * context builder that resolves the current user and a single DatabaseViewService. With
 * proxyBeanMethods disabled, bean methods are not intercepted: calling one directly from another
 * would build a new object instead of returning the container's bean.
 */
package com.dravanix.dataroom.domain.commons.infrastructure;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedUserDgsContextBuilder;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@SuppressWarnings("ReferenceParameters")
@Configuration(proxyBeanMethods = false)
public class DataroomDomainConfiguration {

    public static final String BASE_DATAROOM_API_PATH_PREFIX = "/api/dataroom/v1";

    /**
     * Each parameter is bound by its qualifier name, so a bean with exactly that name must exist
     * or startup fails. The result is a union, and a class contributed by several modules appears
     * once.
     */
    @Bean
    Set<Class<?>> dataroomDomainEntityClasses(
        @Qualifier("dataroomEntityClasses") Set<Class<?>> dataroomEntityClasses,
        @Qualifier("assignedAccessRoleEntityClasses") Set<Class<?>> assignedAccessRoleEntityClasses,
        @Qualifier(
            "pendingAssignedAccessRoleEntityClasses"
        ) Set<Class<?>> pendingAssignedAccessRoleEntityClasses,
        @Qualifier(
            "groupAssignedAccessRoleEntityClasses"
        ) Set<Class<?>> groupAssignedAccessRoleEntityClasses,
        @Qualifier("fileEntityClasses") Set<Class<?>> fileEntityClasses,
        @Qualifier("fileContentEntityClasses") Set<Class<?>> fileContentEntityClasses,
        @Qualifier("folderEntityClasses") Set<Class<?>> folderEntityClasses,
        @Qualifier("classificationEntityClasses") Set<Class<?>> classificationEntityClasses,
        @Qualifier("activityEntityClasses") Set<Class<?>> activityEntityClasses,
        @Qualifier("fileStatusEntityClasses") Set<Class<?>> fileStatusEntityClasses,
        @Qualifier("trashBinEntityClasses") Set<Class<?>> trashBinEntityClasses,
        @Qualifier("publicLinkTokenEntityClasses") Set<Class<?>> publicLinkTokenEntityClasses
    ) {
        // flatMap then toSet: inputs {A, B} and {B, C} give {A, B, C}. Order is not preserved, and
        // Collectors.toSet promises no particular mutability.
        return Stream
            .of(
                dataroomEntityClasses,
                assignedAccessRoleEntityClasses,
                pendingAssignedAccessRoleEntityClasses,
                groupAssignedAccessRoleEntityClasses,
                fileEntityClasses,
                fileContentEntityClasses,
                folderEntityClasses,
                classificationEntityClasses,
                activityEntityClasses,
                fileStatusEntityClasses,
                trashBinEntityClasses,
                publicLinkTokenEntityClasses
            )
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    /**
     * The builder depends on FindCurrentlyAuthenticatedService to look up the user behind each
     * request.
     */
    @Bean
    CurrentlyAuthenticatedUserDgsContextBuilder currentlyAuthenticatedUserContextBuilder(
        FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService
    ) {
        return new CurrentlyAuthenticatedUserDgsContextBuilder(findCurrentlyAuthenticatedService);
    }

    /**
     * DatabaseViewService has no fields, so one shared instance serves every caller.
     */
    @Bean
    DatabaseViewService commonDatabaseViewService() {
        return new DatabaseViewService();
    }
}
