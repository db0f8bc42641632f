/*
 * Registers the search beans with Spring: the SQL-based SearchResultReceiver, the FilePageReceiver
 * adapter over DataroomContentReceiver, and GetFilePageFromParentIdService built from that adapter
 * and FindFile. Dependencies arrive as bean method parameters. With proxyBeanMethods off, a direct
 * call to a bean method would create a new instance rather than return the registered bean.
 */
package com.dravanix.dataroom.domain.search.infrastructure;

import com.dravanix.dataroom.domain.commons.infrastructure.DatabaseViewService;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentReceiver;
import com.dravanix.dataroom.domain.file.application.FindFile;
import com.dravanix.dataroom.domain.search.application.FilePageReceiver;
import com.dravanix.dataroom.domain.search.application.GetFilePageFromParentIdService;
import com.dravanix.dataroom.domain.search.application.SearchResultReceiver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@Configuration(proxyBeanMethods = false)
public class SearchConfiguration {
    @Bean
    SearchResultReceiver searchResults(NamedParameterJdbcTemplate namedParameterJdbcTemplate, DatabaseViewService databaseViewService) {
        return new ListSearchResults(namedParameterJdbcTemplate, databaseViewService);
    }

    @Bean
    GetFilePageFromParentIdService getFilePageFromParentIdService(FilePageReceiver filePageReceiver, FindFile findFile) {
        // The FilePageReceiver comes from the filePageReceiver bean below through injection, not a
        // direct method call.
        return new GetFilePageFromParentIdService(filePageReceiver, findFile);
    }

    @Bean
    FilePageReceiver filePageReceiver(DataroomContentReceiver contentReceiver) {
        return new FilePageReceiverImpl(contentReceiver);
    }
}
