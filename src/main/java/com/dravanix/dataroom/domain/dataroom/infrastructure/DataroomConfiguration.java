/*
 * Wires the dataroom domain into Spring. Each bean method builds one collaborator from beans
 * passed in as parameters, so Spring works out the creation order from those parameters, not from
 * the order of declaration. The central piece is the Datarooms store: a DataroomDatabaseRepository
 * over DataroomEntityRepository, given an audited trigger and a mapper that holds the mandatory
 * deletion period service. Most use cases, services and the deletion-period listeners receive that
 * store. Access-related beans take AssignedAccessRoles, and the rename and access-change bridges
 * feed the two event bridge services.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.application.RevokeAllAccessesOfUser;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.audit.AuditedTrigger;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.application.AccessChangedEventBridge;
import com.dravanix.dataroom.domain.dataroom.application.DataroomChangedEventBridgeService;
import com.dravanix.dataroom.domain.dataroom.application.DataroomForWhichUsersAccessHasChangedService;
import com.dravanix.dataroom.domain.dataroom.application.GetDataroomIHaveAccessToService;
import com.dravanix.dataroom.domain.dataroom.application.GetTotalCountOfDatarooms;
import com.dravanix.dataroom.domain.dataroom.application.ListDataroomsOnWhichIHaveAccessService;
import com.dravanix.dataroom.domain.dataroom.application.RenameDataroomEventBridge;
import com.dravanix.dataroom.domain.dataroom.application.RenameDataroomService;
import com.dravanix.dataroom.domain.dataroom.application.RevokeAllAccessesOfUserService;
import com.dravanix.dataroom.domain.dataroom.model.CreateDataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.DeleteDataroomIfOrphaned;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.dataroom.model.HardDeleteDataroom;
import com.dravanix.dataroom.domain.dataroom.model.RenameDataroomIfAuthorized;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.settings.shared.GetMandatoryDeletionPeriodService;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods disabled, calling one bean method from another would build a fresh object
 * instead of returning the registered bean, so every dependency here must arrive as a method
 * parameter.
 */
@Configuration(proxyBeanMethods = false)
public class DataroomConfiguration {


    @Bean
    CreateDataroom createDataroom(final @Qualifier("datarooms") Datarooms datarooms,
                                  final AssignedAccessRoles assignedAccessRoles,
                                  final LicensedActions licensedActions) {
        return new CreateDataroom(datarooms, assignedAccessRoles, licensedActions);
    }

    @Bean
    RenameDataroomService renameDataroomService(final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService, final RenameDataroomIfAuthorized renameDataroomIfAuthorized) {
        return new RenameDataroomService(findCurrentlyAuthenticatedService, renameDataroomIfAuthorized);
    }

    @Bean
    RenameDataroomIfAuthorized renameDataroomIfAuthorized(final @Qualifier("datarooms")  Datarooms datarooms, final AuthorizeActions authorizeActions) {
        return new RenameDataroomIfAuthorized(datarooms, authorizeActions);
    }

    /**
     * Registered under the name renameDataroomEventBridgeService although its type is
     * DataroomChangedEventBridgeService, so any lookup by name must use the method name.
     */
    @Bean
    DataroomChangedEventBridgeService renameDataroomEventBridgeService(final RenameDataroomEventBridge renameDataroomEventBridge) {
        return new DataroomChangedEventBridgeService(renameDataroomEventBridge);
    }

    @Bean
    RenameDataroomEventBridge renameDataroomEventBridge(final AssignedAccessRoles assignedAccessRoles) {
        return new RenameDataroomEventBridge(assignedAccessRoles);
    }

    /**
     * Exposes the two persistent entity classes as a Set bean. Set.of gives an immutable set and
     * throws on a duplicate or null element, so each class may appear only once.
     */
    @Bean
    Set<Class<?>> dataroomEntityClasses() {
        return Set.of(DataroomDatabaseEntity.class,
                      DataroomActivityDatabaseEntity.class);
    }

    /**
     * Builds the main Datarooms store. It reads rows through DataroomEntityRepository, passes the
     * audited trigger alongside, and hands the deletion-period service to the nested
     * DomainModelMapper.
     */
    @Bean
    Datarooms datarooms(final DataroomEntityRepository dataroomEntityRepository,
                        final GetMandatoryDeletionPeriodService getMandatoryDeletionPeriodService,
                        final AuditedTrigger auditedTrigger) {
        return new DataroomDatabaseRepository(dataroomEntityRepository, auditedTrigger,
                                              new DataroomDatabaseRepository.DomainModelMapper(getMandatoryDeletionPeriodService));
    }

    @Bean
    ValidatedParentIdResolver validatedParentIdResolver(final @Qualifier("datarooms") Datarooms datarooms, final Folders folders) {
        return new ValidatedParentIdResolver(datarooms, folders);
    }

    @Bean
    DeleteDataroomIfOrphaned deleteDataroomIfOrphaned(final @Qualifier("datarooms") Datarooms datarooms, final AssignedAccessRoles assignedAccessRoles) {
        return new DeleteDataroomIfOrphaned(datarooms, assignedAccessRoles);
    }

    /**
     * Constructs a second, separate DataroomDatabaseRepository from the same three inputs and
     * declares it as FindDataroomName. It shares collaborators with the datarooms bean but not the
     * instance.
     */
    @Bean
    FindDataroomName findDataroomName(final DataroomEntityRepository dataroomEntityRepository,
                                      final GetMandatoryDeletionPeriodService getMandatoryDeletionPeriodService,
                                      final AuditedTrigger auditedTrigger) {
        return new DataroomDatabaseRepository(dataroomEntityRepository, auditedTrigger,
                                              new DataroomDatabaseRepository.DomainModelMapper(getMandatoryDeletionPeriodService));
    }

    @Bean
    ListDataroomsOnWhichIHaveAccessService listDataroomsOnWhichIHaveAccessService(final @Qualifier("datarooms") Datarooms datarooms, final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService) {
        return new ListDataroomsOnWhichIHaveAccessService(datarooms, findCurrentlyAuthenticatedService);
    }

    @Bean
    DataroomForWhichUsersAccessHasChangedService dataroomForWhichMyAccessHasChangedService(final AccessChangedEventBridge accessChangedEventBridge) {
        return new DataroomForWhichUsersAccessHasChangedService(accessChangedEventBridge);
    }


    @Bean
    AccessChangedEventBridge accessChangedEventBridge(final AssignedAccessRoles assignedAccessRoles) {
        return new AccessChangedEventBridge(assignedAccessRoles);
    }

    /**
     * The bean is named deleteDataroomIfAuthorized but its type is HardDeleteDataroom. It is built
     * from the datarooms store alone, with no access-role or authorization collaborator passed in.
     */
    @Bean
    HardDeleteDataroom deleteDataroomIfAuthorized(final @Qualifier("datarooms") Datarooms datarooms) {
        return new HardDeleteDataroom(datarooms);
    }

    @Bean
    GetDataroomIHaveAccessToService getDataroomIHaveAccessToService(final @Qualifier("datarooms") Datarooms datarooms, final AssignedAccessRoles assignedAccessRoles) {
        return new GetDataroomIHaveAccessToService(datarooms, assignedAccessRoles);
    }

    /**
     * RevokeAllAccessesOfUserService only receives the RevokeAllAccessesOfUser use case, which
     * comes from outside this configuration.
     */
    @Bean
    RevokeAllAccessesOfUserService revokeAllAccessesOfUserService(final RevokeAllAccessesOfUser revokeAllAccessesOfUser) {
        return new RevokeAllAccessesOfUserService(revokeAllAccessesOfUser);
    }

    /**
     * Unlike the qualified parameters above, this Datarooms parameter is resolved by type alone.
     */
    @Bean
    GetTotalCountOfDatarooms getTotalCountOfAllDatarooms(final Datarooms datarooms) {
        return new GetTotalCountOfDatarooms(datarooms);
    }

    /**
     * The activity store is backed by its own repository over DataroomActivityEntityRepository and
     * is shared by the three deletion-period listeners below.
     */
    @Bean
    DataroomActivities getDataroomActivities(final DataroomActivityEntityRepository dataroomActivityEntityRepository) {
        return new DataroomActivityDatabaseRepository(dataroomActivityEntityRepository);
    }

    /**
     * The removed, updated and added listeners are built from the same trio of datarooms store,
     * SecutransferUsers and activity store, each resolved by type without a qualifier.
     */
    @Bean
    DataroomDeletionPeriodRemovedListener getDataroomDeletionPeriodRemovedListener(final Datarooms datarooms,
                                                                                    final SecutransferUsers secutransferUsers,
                                                                                    final DataroomActivities dataroomActivities) {
        return new DataroomDeletionPeriodRemovedListener(
                datarooms,
                secutransferUsers,
                dataroomActivities);
    }

    @Bean
    DataroomDeletionPeriodUpdatedListener getDataroomDeletionPeriodUpdatedListener(final Datarooms datarooms,
                                                                                   final SecutransferUsers secutransferUsers,
                                                                                   final DataroomActivities dataroomActivities) {
        return new DataroomDeletionPeriodUpdatedListener(
                datarooms,
                secutransferUsers,
                dataroomActivities);
    }

    @Bean
    DataroomDeletionPeriodAddedListener getDataroomDeletionPeriodAddedListener(final Datarooms datarooms,
                                                                               final SecutransferUsers secutransferUsers,
                                                                               final DataroomActivities dataroomActivities) {
        return new DataroomDeletionPeriodAddedListener(
                datarooms,
                secutransferUsers,
                dataroomActivities);
    }

}
