/*
 * Empty marker interface giving chunked file content a common type.
 */
package com.dravanix.dataroom.domain.filecontent.model;

public interface ChunkedFileContent {}
