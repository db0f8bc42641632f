/*
 * Wires the deletion-period use cases as Spring beans: a stateless date calculator, a service that
 * combines it with file and dataroom lookups, a query for the number of affected files, and
 * commands that save or remove a dataroom's deletion period. Each bean gets its collaborators as
 * method parameters, so the shared Files, Datarooms and AuthorizeActions beans are injected into
 * every service that needs them.
 */
package com.dravanix.dataroom.domain.deletionperiod.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.deletionperiod.application.CalculateDeletionDateForFileService;
import com.dravanix.dataroom.domain.deletionperiod.application.FetchNumberOfFilesAffectedByDeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.application.RemoveDataroomDeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.application.SaveDataroomDeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.model.CalculateDeletionDateForFile;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.settings.shared.GetSecuroomsSettings;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * With proxyBeanMethods off, bean methods are not intercepted, and calling one directly would
 * build a new object; this is why the calculator reaches the service only through a parameter.
 */
@Configuration(proxyBeanMethods = false)
public class DeletionPeriodConfiguration {

	@Bean
	CalculateDeletionDateForFile calculateDeletionDateForFile() {
		return new CalculateDeletionDateForFile();
	}

	/**
	 * The qualifier limits the Datarooms injection to the bean named "datarooms"; the save and
	 * remove beans repeat it.
	 */
	@Bean
	CalculateDeletionDateForFileService calculateDeletionDateForFileService(
			Files files,
			@Qualifier("datarooms") Datarooms datarooms,
			CalculateDeletionDateForFile calculateDeletionDateForFile,
			AuthorizeActions authorizeActions
	) {
		return new CalculateDeletionDateForFileService(files, datarooms, calculateDeletionDateForFile, authorizeActions);
	}

	@Bean
	FetchNumberOfFilesAffectedByDeletionPeriod fetchNumberOfFilesAffectedByDeletionPeriod(
			Files files,
			AuthorizeActions authorizeActions
	) {
		return new FetchNumberOfFilesAffectedByDeletionPeriod(files, authorizeActions);
	}

	@Bean
	SaveDataroomDeletionPeriod saveDataroomDeletionPeriod(
			@Qualifier("datarooms") Datarooms datarooms,
			GetSecuroomsSettings getSecuroomsSettings,
			AuthorizeActions authorizeActions
			) {
		return new SaveDataroomDeletionPeriod(datarooms, getSecuroomsSettings, authorizeActions);
	}

	@Bean
	RemoveDataroomDeletionPeriod removeDataroomDeletionPeriod(
			@Qualifier("datarooms") Datarooms datarooms, AuthorizeActions authorizeActions
	) {
		return new RemoveDataroomDeletionPeriod(datarooms, authorizeActions);
	}
}
