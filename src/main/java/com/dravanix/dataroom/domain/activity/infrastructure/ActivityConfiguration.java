/*
 * Wires the activity-log module into the Spring context: each database-backed repository wraps its
 * entity repository, and the services and file handler are built on top of those beans. Every bean
 * method receives its collaborators as parameters, so Spring resolves the order of creation from
 * the dependencies: the entity repositories first, then Activities and FileActivities, then
 * ActivityLogService, and last the file handler.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.application.ActivityLogService;
import com.dravanix.dataroom.domain.activity.model.Activities;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Set;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods disabled, bean methods are not intercepted, so calling one directly would
 * build a new instance; dependencies must therefore arrive as method parameters, as they do here.
 */
@Configuration(proxyBeanMethods = false)
public class ActivityConfiguration {

  @Bean
  ActivityLogService activityLogService(Activities activities) {
    return new ActivityLogService(activities);
  }

  @Bean
  Activities activities(ActivityLogEntityRepository entityRepository) {
    return new ActivityLogDatabaseRepository(entityRepository);
  }


  /**
   * The bean is named downloadFileHandler after this method, though its type is
   * ActivityFileHandler, so injection by name must use the method name.
   */
  @Bean
  ActivityFileHandler downloadFileHandler(DataroomContentPathResolver contentPathResolver,
      Datarooms datarooms, FileActivities fileActivities,
      FileVersionInformationService fileVersionInformationService, Files files,
      SecutransferUsers secutransferUsers, ActivityLogService activityLogService) {
    return new ActivityFileHandler(contentPathResolver, datarooms, fileActivities,
        fileVersionInformationService, files, secutransferUsers, activityLogService);
  }

  @Bean
  FileActivities fileActivities(FileActivityEntityRepository fileActivityEntityRepository) {
    return new FileActivityDatabaseRepository(fileActivityEntityRepository);
  }

  /**
   * Publishes the entity class as a Set bean instead of registering it here; whichever bean
   * injects this set decides how it is used.
   */
  @Bean
  Set<Class<?>> activityEntityClasses() {
    return Set.of(ActivityDatabaseEntity.class);
  }

}
