/*
 * Row holding a file id and its chunk size in bytes.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import java.util.UUID;

record FileChunkSizeRow(UUID fileId, Long chunkSizeInByte) {
}
