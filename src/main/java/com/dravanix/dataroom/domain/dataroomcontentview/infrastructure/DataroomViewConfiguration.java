/*
 * Spring wiring for the dataroom content view. It builds the file and folder change builders,
 * feeds them into the content-changed event bridge, and wraps that bridge in the per-user change
 * service. It also provides the content item service and the JDBC-backed content view. With
 * proxyBeanMethods disabled, no bean method calls another: every dependency arrives as a method
 * parameter, so Spring resolves the graph from parameter types and the order of declarations here
 * does not matter.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.infrastructure.DatabaseViewService;
import com.dravanix.dataroom.domain.dataroomcontentview.application.BuildFileChange;
import com.dravanix.dataroom.domain.dataroomcontentview.application.BuildFolderChange;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChangedEventBridge;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentChangedForUserHasAccessToService;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentItemService;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentReceiver;
import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.folder.model.Folders;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Configuration(proxyBeanMethods = false)
public class DataroomViewConfiguration {

    @Bean
    DataroomContentChangedEventBridge dataroomContentChangedEventBridge(BuildFileChange buildFileChange, BuildFolderChange buildFolderChange) {
        return new DataroomContentChangedEventBridge(buildFileChange, buildFolderChange);
    }

    /**
     * The per-user change service only wraps the bridge. The bridge in turn needs both change
     * builders, so Spring creates all three before this bean.
     */
    @Bean
    DataroomContentChangedForUserHasAccessToService dataroomContentChangedService(DataroomContentChangedEventBridge dataroomContentChangedEventBridge) {
        return new DataroomContentChangedForUserHasAccessToService(dataroomContentChangedEventBridge);
    }

    @Bean
    DataroomContentItemService dataroomContentItemService(
            FindFile findFile,
            Folders folders,
            AssignedAccessRoles assignedAccessRoles
    ) {
        return new DataroomContentItemService(findFile, folders, assignedAccessRoles);
    }

    /**
     * The bean is declared by its DataroomContentReceiver interface type. The object built is a
     * DataroomContentView backed by the named-parameter JDBC template and the database view
     * service.
     */
    @Bean
    DataroomContentReceiver dataroomContentView(NamedParameterJdbcTemplate namedParameterJdbcTemplate, DatabaseViewService databaseViewService) {
        return new DataroomContentView(namedParameterJdbcTemplate, databaseViewService);
    }

    /**
     * BuildFileChange and BuildFolderChange both receive the same AssignedAccessRoles bean. Only
     * the file builder also gets FileVersionInformationService.
     */
    @Bean
    BuildFileChange buildFileChange(Files files, AssignedAccessRoles assignedAccessRoles, FileVersionInformationService fileVersionInformationService) {
        return new BuildFileChange(files, assignedAccessRoles, fileVersionInformationService);
    }

    @Bean
    BuildFolderChange buildFolderChange(Folders folders, AssignedAccessRoles assignedAccessRoles) {
        return new BuildFolderChange(folders, assignedAccessRoles);
    }

}
