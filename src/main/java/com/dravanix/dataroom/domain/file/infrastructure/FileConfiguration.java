/*
 * Wires the dataroom file domain into Spring. Each bean method builds one collaborator from beans
 * the container resolves by parameter type, so repositories, domain services, application
 * services, listeners and handlers form one dependency graph. Files is the repository almost every
 * bean depends on. DeleteFiles, FileVersionInformationService, CleanUpFileService and
 * FileNameBlacklist are each a single shared instance that several consumers reuse. Three page
 * sizes are read once in the constructor and passed to the beans that page through files. Spring
 * derives the creation order from the parameters, so the order of the methods here does not
 * matter.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.activity.application.ViewFileActivitiesIfAuthorized;
import com.dravanix.dataroom.domain.activity.infrastructure.FileActivityDatabaseEntity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.audit.AuditedTrigger;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.NotifyUserAfterDataroomAccessGranted;
import com.dravanix.dataroom.domain.dataroomcontent.application.DataroomContentPathCreator;
import com.dravanix.dataroom.domain.dataroomcontent.model.DetectDataroomContentCollision;
import com.dravanix.dataroom.domain.dataroomcontent.model.RenameDataroomContent;
import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriodService;
import com.dravanix.dataroom.domain.file.application.FileDeletedHandler;
import com.dravanix.dataroom.domain.file.application.FileDeletedListener;
import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.file.application.NotifyUserAfterDataroomAccessGrantedService;
import com.dravanix.dataroom.domain.file.application.RegisterFileService;
import com.dravanix.dataroom.domain.file.application.RenameFileService;
import com.dravanix.dataroom.domain.file.application.RestoreFileService;
import com.dravanix.dataroom.domain.file.application.ShareFileThroughDataroom;
import com.dravanix.dataroom.domain.file.application.UserFileEncryptedKeysForUserRegisteredHandler;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.dataroom.domain.file.application.fileversion.LoadFileVersions;
import com.dravanix.dataroom.domain.file.model.AccessibleFileService;
import com.dravanix.dataroom.domain.file.model.CleanUpFileService;
import com.dravanix.dataroom.domain.file.model.DeleteFiles;
import com.dravanix.dataroom.domain.file.model.DeleteFilesIfCriteriaFulfilled;
import com.dravanix.dataroom.domain.file.model.DeleteFilesIfOrphaned;
import com.dravanix.dataroom.domain.file.model.DeleteFilesOlderThenDeletionPeriodCriteria;
import com.dravanix.dataroom.domain.file.model.FileNameBlacklist;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.IntendFilesForSharing;
import com.dravanix.dataroom.domain.file.model.MoveFiles;
import com.dravanix.dataroom.domain.file.model.RegisterFile;
import com.dravanix.dataroom.domain.file.model.RenameFileIfAuthorized;
import com.dravanix.dataroom.domain.file.model.RestoreFile;
import com.dravanix.dataroom.domain.file.model.SoftDeleteFiles;
import com.dravanix.dataroom.domain.file.model.UploadedFileService;
import com.dravanix.dataroom.domain.file.model.fileversion.DeleteFileVersionsOlderThanExpirationPeriodCriteria;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.file.model.fileversion.LoadFileIfLatestVersion;
import com.dravanix.dataroom.domain.file.model.filewithversions.FilesWithVersions;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.missingkeys.application.CheckIfKeysMissingForUserService;
import com.dravanix.dataroom.domain.missingkeys.application.FindMissingKeysForUserService;
import com.dravanix.dataroom.domain.missingkeys.application.RegisterKeysAndReturnSecuPassesWithMissingKeys;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.e2ee.domain.files.application.FileEncryptionAlgorithmResolver;
import com.dravanix.e2ee.domain.files.application.RegisterUserFileEncryptionKeysService;
import com.dravanix.user.domain.policy.model.FilenamePolicyChecker;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.Sort;

/**
 * With proxyBeanMethods set to false, calls between bean methods are not intercepted, so one bean
 * method calling another directly would build a second instance outside the container. That is why
 * every dependency is declared as a method parameter instead.
 */
@Configuration(proxyBeanMethods = false)
public class FileConfiguration {
  /**
   * This size is passed to both FileParentDeletedListener and FileParentSoftDeletedListener, not
   * only to the orphan deletion path.
   */
  private final int deleteFilesIfOrphanedServicePageSize;
  private final int findFilesIfAllAccessesOfUserToDataroomRevokedPageSize;
  private final int restoreFilesPageSize;

  /**
   * Each size falls back to 100 when its property is absent. A value that cannot be converted to
   * int makes context startup fail. The values are stored in final fields at construction, so a
   * changed property only takes effect after a restart.
   */
  public FileConfiguration(
      @Value("${dravanix.dataroom.api.file.deleteFileIfOrphanedService.pageSize:100}")
          int deleteFilesIfOrphanedServicePageSize,
      @Value("${dravanix.dataroom.api.file.findFilesIfAllAccessesOfUserToDataroomRevoked.pageSize:100}")
          int findFilesIfAllAccessesOfUserToDataroomRevokedPageSize,
      @Value("${dravanix.dataroom.api.file.restoreFiles.pageSize:100}")
          int restoreFilesPageSize) {
    this.deleteFilesIfOrphanedServicePageSize = deleteFilesIfOrphanedServicePageSize;
    this.findFilesIfAllAccessesOfUserToDataroomRevokedPageSize =
        findFilesIfAllAccessesOfUserToDataroomRevokedPageSize;
    this.restoreFilesPageSize = restoreFilesPageSize;
  }

  /**
   * The handler only wraps AccessibleFileService. The service is built by the next method, so both
   * share one instance.
   */
  @Bean
  AccessibleFileHandler accessibleFileHandler(AccessibleFileService accessibleFileService) {
    return new AccessibleFileHandler(accessibleFileService);
  }

  /**
   * Receives the shared DeleteFiles bean together with RenameDataroomContent, so renames and
   * deletions of accessible files use the same collaborators as the rest of the file domain.
   */
  @Bean
  AccessibleFileService accessibleFileService(
      Datarooms datarooms,
      Folders folders,
      Files files,
      RenameDataroomContent renameDataroomContent,
      DeleteFiles deleteFiles) {
    return new AccessibleFileService(
        datarooms, folders, files, renameDataroomContent, deleteFiles);
  }

  /**
   * The page size is passed as the first constructor argument, ahead of the beans. The handler
   * publishes its results through DomainEventPublisher.
   */
  @Bean
  AllAccessesOfUserToDataroomRevokedHandler allAccessesOfUserToDataroomRevokedHandler(
      Datarooms datarooms, Files files, DomainEventPublisher domainEventPublisher) {
    return new AllAccessesOfUserToDataroomRevokedHandler(
        findFilesIfAllAccessesOfUserToDataroomRevokedPageSize,
        datarooms,
        files,
        domainEventPublisher);
  }

  /**
   * The listener holds only the handler, so any change to paging or publishing belongs in the
   * handler's bean method.
   */
  @Bean
  AllAccessesOfUserToDataroomRevokedListener allAccessesOfUserToDataroomRevokedListener(
      AllAccessesOfUserToDataroomRevokedHandler allAccessesOfUserToDataroomRevokedHandler) {
    return new AllAccessesOfUserToDataroomRevokedListener(allAccessesOfUserToDataroomRevokedHandler);
  }

  /**
   * The three cleanup handlers and UploadAbandonedHandler all delegate to the single
   * CleanUpFileService bean, which itself depends only on Files.
   */
  @Bean
  CleanUpChunkedFileContentFileHandler cleanUpChunkedFileContentFileHandler(
      CleanUpFileService cleanUpFileService) {
    return new CleanUpChunkedFileContentFileHandler(cleanUpFileService);
  }

  @Bean
  CleanUpFileService cleanUpFileService(Files files) {
    return new CleanUpFileService(files);
  }

  @Bean
  CleanUpPartiallyUploadedFileHandler cleanUpPartiallyUploadedFileHandler(
      CleanUpFileService cleanUpFileService) {
    return new CleanUpPartiallyUploadedFileHandler(cleanUpFileService);
  }

  @Bean
  CleanUpUnallocatedFileHandler cleanUpUnallocatedFileHandler(
      CleanUpFileService cleanUpFileService) {
    return new CleanUpUnallocatedFileHandler(cleanUpFileService);
  }

  @Bean
  UploadAbandonedHandler uploadAbandonedHandler(CleanUpFileService cleanUpFileService) {
    return new UploadAbandonedHandler(cleanUpFileService);
  }

  /**
   * The bean name is deleteFileAfterPeriodService, with a singular File. The constructor takes
   * LoadConfigDataroomsService first, although it is the last method parameter, so keep the
   * argument order when editing.
   */
  @Bean
  DeleteFilesAfterPeriodService deleteFileAfterPeriodService(
      Datarooms datarooms,
      DeleteFilesOlderThenDeletionPeriodCriteria deleteFilesOlderThenDeletionPeriodCriteria,
      LoadConfigDataroomsService loadConfigDataroomsService) {
    return new DeleteFilesAfterPeriodService(
        loadConfigDataroomsService, datarooms, deleteFilesOlderThenDeletionPeriodCriteria);
  }

  /**
   * A new PageTraversal is created inline instead of being injected. This service, and each
   * listener or service below that receives one, gets its own instance.
   */
  @Bean
  DeleteFileVersionsAfterExpirationPeriod deleteFileVersionsAfterExpirationPeriod(
      LoadConfigDataroomsService loadConfigDataroomsService,
      DeleteFileVersionsOlderThanExpirationPeriodCriteria
          deleteFileVersionsOlderThanExpirationPeriodCriteria) {
    return new DeleteFileVersionsAfterExpirationPeriod(
        loadConfigDataroomsService,
        new PageTraversal(),
        deleteFileVersionsOlderThanExpirationPeriodCriteria);
  }

  /**
   * Version expiry deletes through the shared DeleteFiles bean rather than through
   * SoftDeleteFiles.
   */
  @Bean
  DeleteFileVersionsOlderThanExpirationPeriodCriteria
      deleteFileVersionsOlderThanExpirationPeriodCriteria(
          DeleteFiles deleteFiles, Files files) {
    return new DeleteFileVersionsOlderThanExpirationPeriodCriteria(deleteFiles, files);
  }

  /**
   * Combines Files with FileVersionInformationService. AccessibleFileService,
   * DeleteFileVersionsOlderThanExpirationPeriodCriteria, DeleteFilesIfCriteriaFulfilled and
   * DeleteFilesIfOrphaned all reuse this one instance.
   */
  @Bean
  DeleteFiles deleteFiles(
      Files files, FileVersionInformationService fileVersionInformationService) {
    return new DeleteFiles(files, fileVersionInformationService);
  }

  @Bean
  DeleteFilesIfCriteriaFulfilled deleteFilesIfCriteriaFulfilled(
      Files files, DeleteFiles deleteFiles) {
    return new DeleteFilesIfCriteriaFulfilled(files, deleteFiles);
  }

  /**
   * The qualifier selects the Datarooms bean named "datarooms". The same qualifier appears on
   * files, filesWithVersions and uploadedFileService, while the other methods take Datarooms
   * unqualified and resolve it by type.
   */
  @Bean
  DeleteFilesIfOrphaned deleteFilesIfOrphaned(
      Files files,
      @Qualifier("datarooms") Datarooms datarooms,
      Folders folders,
      DeleteFiles deleteFiles) {
    return new DeleteFilesIfOrphaned(files, datarooms, folders, deleteFiles);
  }

  /**
   * Receives the orphan page size (default 100) and a sort on "id" ascending, so every page
   * request uses the same fixed order. Deletion itself is done by DeleteFilesIfOrphaned.
   */
  @Bean
  FileParentDeletedListener fileParentDeletedListener(DeleteFilesIfOrphaned deleteFilesIfOrphaned) {
    return new FileParentDeletedListener(
        deleteFilesIfOrphanedServicePageSize,
        Sort.by(Sort.Order.asc("id")),
        deleteFilesIfOrphaned,
        new PageTraversal());
  }

  /**
   * Built on SoftDeleteFiles instead of DeleteFiles, so files past the deletion period go through
   * the soft-delete path.
   */
  @Bean
  DeleteFilesOlderThenDeletionPeriodCriteria deleteFilesOlderThenDeletionPeriodCriteria(
      Files files, SoftDeleteFiles softDeleteFiles) {
    return new DeleteFilesOlderThenDeletionPeriodCriteria(files, softDeleteFiles);
  }

  @Bean
  FileContentHandler fileContentHandler(DomainEventPublisher domainEventPublisher) {
    return new FileContentHandler(domainEventPublisher);
  }

  /**
   * The handler needs Datarooms and publishes follow-up events through DomainEventPublisher.
   * FileDeletedListener below only forwards to it.
   */
  @Bean
  FileDeletedHandler fileDeletedHandler(
      Datarooms datarooms, DomainEventPublisher domainEventPublisher) {
    return new FileDeletedHandler(datarooms, domainEventPublisher);
  }

  @Bean
  FileDeletedListener fileDeletedListener(FileDeletedHandler fileDeletedHandler) {
    return new FileDeletedListener(fileDeletedHandler);
  }

  /**
   * Set.of returns an immutable set and throws at bean creation if an element is repeated or null.
   * The bean is injected wherever a Set<Class<?>> is requested.
   */
  @Bean
  Set<Class<?>> fileEntityClasses() {
    return Set.of(FileDatabaseEntity.class, FileActivityDatabaseEntity.class);
  }

  /**
   * Mirrors fileParentDeletedListener with the same page size and id sort, but delegates to
   * SoftDeleteFiles and gets its own PageTraversal.
   */
  @Bean
  FileParentSoftDeletedListener fileParentSoftDeletedListener(SoftDeleteFiles softDeleteFiles) {
    return new FileParentSoftDeletedListener(
        deleteFilesIfOrphanedServicePageSize,
        Sort.by(Sort.Order.asc("id")),
        softDeleteFiles,
        new PageTraversal());
  }

  /**
   * This one instance over Files is shared by DeleteFiles, LoadFileVersions,
   * IntendFilesForSharing, LoadFileIfLatestVersion and RegisterFile.
   */
  @Bean
  FileVersionInformationService fileVersionInformationService(Files files) {
    return new FileVersionInformationService(files);
  }

  /**
   * The bean is registered under the name fileVersionLoader, not loadFileVersions. Version listing
   * is checked through AuthorizeActions.
   */
  @Bean
  LoadFileVersions fileVersionLoader(
      FileVersionInformationService fileVersionInformationService,
      AuthorizeActions authorizeActions,
      Files files) {
    return new LoadFileVersions(fileVersionInformationService, authorizeActions, files);
  }

  /**
   * The Files bean is a FileDatabaseRepository. Its FileAuditEvents, built from SecutransferUsers,
   * and its version mapper over the qualified Datarooms are created here and are not beans of
   * their own.
   */
  @Bean
  Files files(
      FileEntityRepository filesEntityRepository,
      AuditedTrigger auditedTrigger,
      SecutransferUsers secutransferUsers,
      @Qualifier("datarooms") Datarooms datarooms) {
    return new FileDatabaseRepository(
            filesEntityRepository,
            auditedTrigger,
            new FileAuditEvents(secutransferUsers),
            new FileDatabaseRepository.FileVersionDomainModelMapper(datarooms));
  }

  /**
   * Builds a separate FileVersionDomainModelMapper instance, so changes to the mapper's
   * construction must be made both here and in files.
   */
  @Bean
  FilesWithVersions filesWithVersions(
      FileWithVersionsEntityRepository fileWithVersionsEntityRepository,
      @Qualifier("datarooms") Datarooms datarooms,
      ValidatedParentIdResolver parentIdResolver) {
    return new FileDatabaseRepositoryWithVersions(
        fileWithVersionsEntityRepository,
        new FileDatabaseRepository.FileVersionDomainModelMapper(datarooms));
  }

  @Bean
  FindFile findFile(Files files, AssignedAccessRoles assignedAccessRoles, Datarooms datarooms) {
    return new FindFile(files, assignedAccessRoles, datarooms);
  }

  /**
   * The "fileContents" qualifier picks the named FileContents bean. RegisterFile uses the same
   * qualifier, so sharing and registration read file contents from the same bean.
   */
  @Bean
  IntendFilesForSharing intendFilesForSharing(
      Files files,
      @Qualifier("fileContents") FileContents fileContents,
      Folders folders,
      Datarooms datarooms,
      FileVersionInformationService fileVersionInformationService,
      AuthorizeActions authorizeActions) {
    return new IntendFilesForSharing(
        files,
        fileContents,
        folders,
        datarooms,
        fileVersionInformationService,
        authorizeActions);
  }

  @Bean
  LoadFileIfLatestVersion loadFileIfLatestVersion(
      Files files, FileVersionInformationService fileVersionInformationService) {
    return new LoadFileIfLatestVersion(files, fileVersionInformationService);
  }

  @Bean
  MoveFiles moveFiles(
      RenameDataroomContent renameDataroomContent, AssignedAccessRoles assignedAccessRoles) {
    return new MoveFiles(renameDataroomContent, assignedAccessRoles);
  }

  /**
   * Depends only on Datarooms. The application service below wraps it with the missing-keys check
   * and Files.
   */
  @Bean
  NotifyUserAfterDataroomAccessGranted notifyUserAfterDataroomAccessGranted(Datarooms datarooms) {
    return new NotifyUserAfterDataroomAccessGranted(datarooms);
  }

  /**
   * Also reached from UserFileEncryptedKeysForUserRegisteredHandler, so both paths share one
   * instance.
   */
  @Bean
  NotifyUserAfterDataroomAccessGrantedService notifyUserAfterDataroomAccessGrantedService(
      CheckIfKeysMissingForUserService checkIfKeysMissingForUserService,
      Files files,
      NotifyUserAfterDataroomAccessGranted notifyUserAfterDataroomAccessGranted) {
    return new NotifyUserAfterDataroomAccessGrantedService(
        checkIfKeysMissingForUserService, files, notifyUserAfterDataroomAccessGranted);
  }

  @Bean
  RegisterFile registerFile(
      Folders folders,
      AuthorizeActions authorizeActions,
      @Qualifier("fileContents") FileContents fileContents,
      Files files,
      FileVersionInformationService fileVersionInformationService) {
    return new RegisterFile(
        folders, authorizeActions, fileContents, files, fileVersionInformationService);
  }

  /**
   * Seven collaborators are passed in a fixed constructor order. Registration applies the shared
   * FileNameBlacklist and resolves the encryption algorithm before delegating to RegisterFile.
   */
  @Bean
  RegisterFileService registerFileService(
      AssignedAccessRoles assignedAccessRoles,
      FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
      ValidatedParentIdResolver parentIdResolver,
      Datarooms datarooms,
      RegisterFile registerFile,
      FileEncryptionAlgorithmResolver fileEncryptionAlgorithmResolver,
      FileNameBlacklist fileNameBlacklist) {
    return new RegisterFileService(
        assignedAccessRoles,
        findCurrentlyAuthenticatedService,
        parentIdResolver,
        datarooms,
        registerFile,
        fileEncryptionAlgorithmResolver,
        fileNameBlacklist);
  }

  /**
   * A single blacklist built on the user-domain FilenamePolicyChecker. Registration, renaming and
   * sharing all reuse it, so a change here affects all three.
   */
  @Bean
  FileNameBlacklist fileNameBlacklist(FilenamePolicyChecker filenamePolicyChecker) {
    return new FileNameBlacklist(filenamePolicyChecker);
  }

  /**
   * The bean name is registerUserFileEncryptionKeysAndReturnSecuPassesWithMissingKeys, which
   * differs from the type name.
   */
  @Bean
  RegisterKeysAndReturnSecuPassesWithMissingKeys
      registerUserFileEncryptionKeysAndReturnSecuPassesWithMissingKeys(
          RegisterUserFileEncryptionKeysService registerUserFileEncryptionKeysService,
          FindMissingKeysForUserService findMissingKeysForUserService) {
    return new RegisterKeysAndReturnSecuPassesWithMissingKeys(
        registerUserFileEncryptionKeysService, findMissingKeysForUserService);
  }

  /**
   * Renaming checks collisions through DetectDataroomContentCollision and permissions through
   * AuthorizeActions. It uses both Files and FilesWithVersions.
   */
  @Bean
  RenameFileIfAuthorized renameFileIfAuthorized(
      Files files,
      DetectDataroomContentCollision detectDataroomContentCollision,
      FilesWithVersions filesWithVersions,
      AuthorizeActions authorizeActions) {
    return new RenameFileIfAuthorized(
        files, detectDataroomContentCollision, filesWithVersions, authorizeActions);
  }

  /**
   * The service combines the authenticated user lookup with the blacklist before delegating to
   * RenameFileIfAuthorized.
   */
  @Bean
  RenameFileService renameFileService(
      FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
      RenameFileIfAuthorized renameFileIfAuthorized,
      FileNameBlacklist fileNameBlacklist) {
    return new RenameFileService(
        findCurrentlyAuthenticatedService, renameFileIfAuthorized, fileNameBlacklist);
  }

  /**
   * Uses its own restoreFilesPageSize property (default 100), an ascending id sort and a new
   * PageTraversal, independent of the deletion listeners.
   */
  @Bean
  RestoreFileService restoreFileService(
      RestoreFile restoreFile, DataroomContentPathCreator dataroomContentPathCreator) {
    return new RestoreFileService(
        restoreFile, dataroomContentPathCreator, restoreFilesPageSize, Sort.by(Sort.Order.asc("id")), new PageTraversal());
  }

  /**
   * Sharing shares its authorization sources, AssignedAccessRoles and the current user lookup,
   * with registerFileService and applies the same blacklist.
   */
  @Bean
  ShareFileThroughDataroom shareFileThroughDataroom(
      AssignedAccessRoles assignedAccessRoles,
      FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
      IntendFilesForSharing intendFilesForSharing,
      FileNameBlacklist fileNameBlacklist) {
    return new ShareFileThroughDataroom(
        assignedAccessRoles,
        findCurrentlyAuthenticatedService,
        intendFilesForSharing,
        fileNameBlacklist);
  }

  /**
   * The handler delegates to UploadedFileService. That service receives the qualified Datarooms
   * bean together with Files and Folders.
   */
  @Bean
  UploadedFileHandler uploadedFileHandler(UploadedFileService uploadedFileService) {
    return new UploadedFileHandler(uploadedFileService);
  }

  @Bean
  UploadedFileService uploadedFileService(
      Files files, Folders folders, @Qualifier("datarooms") Datarooms datarooms) {
    return new UploadedFileService(files, folders, datarooms);
  }

  /**
   * Forwards to the same NotifyUserAfterDataroomAccessGrantedService singleton defined above.
   */
  @Bean
  UserFileEncryptedKeysForUserRegisteredHandler userFileEncryptedKeysForUserRegisteredHandler(
      NotifyUserAfterDataroomAccessGrantedService notifyUserAfterDataroomAccessGrantedService) {
    return new UserFileEncryptedKeysForUserRegisteredHandler(
        notifyUserAfterDataroomAccessGrantedService);
  }

  /**
   * Activity viewing pairs FileActivities with Files and AuthorizeActions.
   * FileActivityDatabaseEntity is also registered in fileEntityClasses.
   */
  @Bean
  ViewFileActivitiesIfAuthorized viewFileActivitiesIfAuthorized(
      FileActivities fileActivities, Files files, AuthorizeActions authorizeActions) {
    return new ViewFileActivitiesIfAuthorized(fileActivities, files, authorizeActions);
  }
}
