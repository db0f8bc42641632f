/*
 * Wires the Spring beans for user access roles on datarooms, folders and files. These cover role
 * listing, authorization helpers, missing-key lookups, and listeners that revoke roles left
 * orphaned after user, dataroom or folder changes. Listing starts from one shared
 * ListPendingOrAssignedAccessRoles built from the assigned and pending role stores, folders, files
 * and AuthorizeActions, and the three per-target listing services all wrap that same instance.
 * AuthorizeActions also feeds ContextAllowanceChecker, which is shared by the minimal-listing
 * service and the key-registration authorizer. The three orphan-revocation listeners share one
 * configured page size and the same ascending assignedOn sort.
 */
package com.dravanix.dataroom.domain.access.infrastructure;

import com.dravanix.dataroom.domain.access.infrastructure.listener.accessrolechanged.ForDataroomAssignedAccessRoleRevokedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted.RevokeForDataroomAssignedAccessRolesIfOrphanedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.contentdeleted.RevokeForFolderAssignedAccessRolesIfOrphanedListener;
import com.dravanix.dataroom.domain.access.infrastructure.listener.userchanged.RevokeAssignedAccessRolesIfOrphanedListener;
import com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole.AssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ContextAllowanceChecker;
import com.dravanix.dataroom.domain.assignedaccessrole.application.DataroomRegisterUserFileEncryptionKeyAuthorizer;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ForDataroomAssignedAccessRoleRevokedHandler;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForDataroomService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFileService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignedAccessRolesForFolderService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListMinimalAssignedAccessRolesService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AvailableAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ListPendingOrAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeAssignedAccessRolesIfOrphaned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForDataroomAssignedAccessRolesIfOrphaned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.RevokeForFolderAssignedAccessRolesIfOrphaned;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.missingkeys.MissingKeys;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.missingkeys.application.CheckIfKeysMissingForUserService;
import com.dravanix.dataroom.domain.missingkeys.application.FindMissingKeysForUserService;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.e2ee.domain.files.model.FindMissingKeysForUser;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;

/**
 * With proxyBeanMethods disabled, a call from one bean method to another would build a second
 * instance instead of returning the container's singleton. That is why every dependency here,
 * including ContextAllowanceChecker and ListPendingOrAssignedAccessRoles, is received as a method
 * parameter.
 */
@Configuration(proxyBeanMethods = false)
public class AssignedAccessRoleConfiguration {

    /**
     * Sort property shared by all three revocation listeners. Spring Data resolves it against the
     * queried entity, so it must keep matching that entity's property name or the paged queries
     * are rejected.
     */
    private static final String ASSIGNED_ON = "assignedOn";

    /**
     * Number of roles each revocation listener requests per page. It is taken from the property at
     * construction, defaults to 100 when the property is not set, and is passed unchanged to all
     * three orphan listeners.
     */
    private final int revokeAssignedAccessRoleServicePageSize;

    /**
     * Spring resolves the placeholder before construction, so a property value that cannot be
     * converted to int makes context startup fail.
     */
    public AssignedAccessRoleConfiguration(@Value("${dravanix.dataroom.api.assignedaccessrole.revokeAssignedAccessRoleService.pageSize:100}")
                                           int revokeAssignedAccessRoleServicePageSize) {
        this.revokeAssignedAccessRoleServicePageSize = revokeAssignedAccessRoleServicePageSize;
    }

    /**
     * Contributes the assigned-role database entity class as a Set<Class<?>> bean. Other access
     * configurations declare beans of the same type, so this one is told apart by its bean name,
     * assignedAccessRoleEntityClasses.
     */
    @Bean
    Set<Class<?>> assignedAccessRoleEntityClasses() {
        return Set.of(
                AssignedAccessRoleDatabaseEntity.class
        );
    }

    @Bean
    AvailableAccessRoles availableAccessRoles() {
        return new AvailableAccessRoles();
    }

    /**
     * The bean name is listAssignedAccessRoles even though the type is
     * ListPendingOrAssignedAccessRoles. Its single instance is shared by the dataroom, file and
     * folder listing services below.
     */
    @Bean
    ListPendingOrAssignedAccessRoles listAssignedAccessRoles(AssignedAccessRoles assignedAccessRoles,
                                                             PendingAssignedAccessRoles pendingAssignedAccessRoles,
                                                             Folders folders,
                                                             Files files,
                                                             AuthorizeActions authorizeActions) {
        return new ListPendingOrAssignedAccessRoles(assignedAccessRoles, pendingAssignedAccessRoles, folders, files, authorizeActions);
    }

    /**
     * The three listing services differ only in type and each wraps the same shared instance, so a
     * change to that instance's dependencies affects all three.
     */
    @Bean
    ListAssignedAccessRolesForDataroomService listAssignedAccessRolesForDataroomService(ListPendingOrAssignedAccessRoles listPendingOrAssignedAccessRoles) {
        return new ListAssignedAccessRolesForDataroomService(listPendingOrAssignedAccessRoles);
    }

    @Bean
    ListAssignedAccessRolesForFileService listAssignedAccessRolesForFileService(ListPendingOrAssignedAccessRoles listPendingOrAssignedAccessRoles) {
        return new ListAssignedAccessRolesForFileService(listPendingOrAssignedAccessRoles);
    }

    @Bean
    ListAssignedAccessRolesForFolderService listAssignedAccessRolesForFolderService(ListPendingOrAssignedAccessRoles listPendingOrAssignedAccessRoles) {
        return new ListAssignedAccessRolesForFolderService(listPendingOrAssignedAccessRoles);
    }

    /**
     * Orphan check for user-side changes; it pairs the assigned-role store with the
     * SecutransferUsers model.
     */
    @Bean
    RevokeAssignedAccessRolesIfOrphaned revokeAssignedAccessRolesIfOrphaned(AssignedAccessRoles assignedAccessRoles, SecutransferUsers secutransferUsers) {
        return new RevokeAssignedAccessRolesIfOrphaned(assignedAccessRoles, secutransferUsers);
    }

    /**
     * The qualifier picks the bean named datarooms when the context holds more than one Datarooms
     * bean. The folder variant below injects Folders by type alone.
     */
    @Bean
    RevokeForDataroomAssignedAccessRolesIfOrphaned revokeForDataroomAssignedAccessRolesIfOrphaned(AssignedAccessRoles assignedAccessRoles,
                                                                                                  @Qualifier("datarooms") Datarooms datarooms) {
        return new RevokeForDataroomAssignedAccessRolesIfOrphaned(assignedAccessRoles, datarooms);
    }

    @Bean
    RevokeForFolderAssignedAccessRolesIfOrphaned revokeForFolderAssignedAccessRolesIfOrphaned(AssignedAccessRoles assignedAccessRoles,
                                                                                               Folders folders) {
        return new RevokeForFolderAssignedAccessRolesIfOrphaned(assignedAccessRoles, folders);
    }

    /**
     * Although its bean name ends in Service, this bean is a listener. It receives the configured
     * page size, the ascending assignedOn order and its own new PageTraversal, so no traversal
     * instance is shared between listeners. The fixed ascending order gives successive page
     * requests a consistent ordering.
     */
    @Bean
    RevokeAssignedAccessRolesIfOrphanedListener revokeAssignedAccessRolesIfOrphanedService(RevokeAssignedAccessRolesIfOrphaned revokeAssignedAccessRolesIfOrphaned) {
        return new RevokeAssignedAccessRolesIfOrphanedListener(
                revokeAssignedAccessRoleServicePageSize,
                Sort.by(Sort.Order.asc(ASSIGNED_ON)),
                revokeAssignedAccessRolesIfOrphaned,
                new PageTraversal()
        );
    }

    /**
     * Same paging setup as the user-side listener, driven by the dataroom orphan check and again
     * with a separate PageTraversal.
     */
    @Bean
    RevokeForDataroomAssignedAccessRolesIfOrphanedListener revokeForDataroomAssignedAccessRolesIfOrphanedService(RevokeForDataroomAssignedAccessRolesIfOrphaned revokeForDataroomAssignedAccessRolesIfOrphaned) {
        return new RevokeForDataroomAssignedAccessRolesIfOrphanedListener(
                revokeAssignedAccessRoleServicePageSize,
                Sort.by(Sort.Order.asc(ASSIGNED_ON)),
                revokeForDataroomAssignedAccessRolesIfOrphaned,
                new PageTraversal()
        );
    }

    /**
     * Same paging setup again, driven by the folder orphan check.
     */
    @Bean
    RevokeForFolderAssignedAccessRolesIfOrphanedListener revokeForFolderAssignedAccessRolesIfOrphanedService(RevokeForFolderAssignedAccessRolesIfOrphaned revokeForFolderAssignedAccessRolesIfOrphaned) {
        return new RevokeForFolderAssignedAccessRolesIfOrphanedListener(
                revokeAssignedAccessRoleServicePageSize,
                Sort.by(Sort.Order.asc(ASSIGNED_ON)),
                revokeForFolderAssignedAccessRolesIfOrphaned,
                new PageTraversal()
        );
    }

    /**
     * ContextAllowanceChecker is layered on AuthorizeActions and shared by the minimal listing
     * service and the key-registration authorizer below.
     */
    @Bean
    ContextAllowanceChecker contextAllowanceChecker(AuthorizeActions authorizeActions) {
        return new ContextAllowanceChecker(authorizeActions);
    }

    /**
     * Unlike ListPendingOrAssignedAccessRoles, this service takes no Files and reaches
     * authorization only through ContextAllowanceChecker.
     */
    @Bean
    ListMinimalAssignedAccessRolesService listMinimalAssignedAccessRolesService(AssignedAccessRoles assignedAccessRoles,
                                                                                PendingAssignedAccessRoles pendingAssignedAccessRoles,
                                                                                Folders folders,
                                                                                ContextAllowanceChecker contextAllowanceChecker) {
        return new ListMinimalAssignedAccessRolesService(assignedAccessRoles, pendingAssignedAccessRoles, folders, contextAllowanceChecker);
    }

    /**
     * Combines file, dataroom, folder and assigned-role lookups with the same shared
     * ContextAllowanceChecker.
     */
    @Bean
    DataroomRegisterUserFileEncryptionKeyAuthorizer dataroomRegisterUserFileEncryptionKeyAuthorizer(Files files,
                                                                                                    Datarooms datarooms,
                                                                                                    ContextAllowanceChecker contextAllowanceChecker,
                                                                                                    AssignedAccessRoles assignedAccessRoles,
                                                                                                    Folders folders) {
        return new DataroomRegisterUserFileEncryptionKeyAuthorizer(files, datarooms, contextAllowanceChecker, assignedAccessRoles, folders);
    }

    /**
     * The bean name fileKeyMissingService differs from its type CheckIfKeysMissingForUserService,
     * so any lookup by name must use fileKeyMissingService.
     */
    @Bean
    CheckIfKeysMissingForUserService fileKeyMissingService(SecuPasses secuPasses,
                                                           Datarooms datarooms,
                                                           MissingKeys missingKeys) {
        return new CheckIfKeysMissingForUserService(secuPasses, datarooms, missingKeys);
    }

    /**
     * Shares SecuPasses, Datarooms and MissingKeys with the check service above, and additionally
     * receives FindMissingKeysForUser and Files.
     */
    @Bean
    FindMissingKeysForUserService findMissingKeysForUserService(FindMissingKeysForUser findMissingKeysForUser,
                                                                Datarooms datarooms,
                                                                Files files,
                                                                SecuPasses secuPasses,
                                                                MissingKeys missingKeys) {
        return new FindMissingKeysForUserService(findMissingKeysForUser, datarooms, files, secuPasses, missingKeys);
    }

    /**
     * The handler holds the assigned-role store and the DomainEventPublisher; the listener bean
     * below only delegates to it.
     */
    @Bean
    ForDataroomAssignedAccessRoleRevokedHandler forDataroomAssignedAccessRoleRevokedHandler(
            AssignedAccessRoles assignedAccessRoles,
            DomainEventPublisher domainEventPublisher
    ) {
        return new ForDataroomAssignedAccessRoleRevokedHandler(
                assignedAccessRoles,
                domainEventPublisher
        );
    }

    @Bean
    ForDataroomAssignedAccessRoleRevokedListener forDataroomAssignedAccessRoleRevokedListener(
            ForDataroomAssignedAccessRoleRevokedHandler forDataroomAssignedAccessRoleRevokedHandler
    ) {
        return new ForDataroomAssignedAccessRoleRevokedListener(forDataroomAssignedAccessRoleRevokedHandler);
    }

    /**
     * This bean is declared last but consumed by earlier beans, which works because Spring orders
     * creation by dependency rather than declaration. The beans here receive it by type, while a
     * lookup by name must use authorizeActionsForFile.
     */
    @Bean
    AuthorizeActions authorizeActionsForFile(AssignedAccessRoles assignedAccessRoles) {
        return new AuthorizeActions(assignedAccessRoles);
    }
}
