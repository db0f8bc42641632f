/*
 * Immutable description of one file to forward: its UUID, name, byte length, segment count and
 * last-modified value. The string-based factory exists for callers that hold the UUID as text.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import java.util.UUID;

/**
 * Input parameter for forwarding a file node to a partner server.
 *
 * @param uuid           the file's UUID
 * @param name           the file name
 * @param contentLength  the content length in bytes
 * @param totalSegments  the number of segments
 * @param lastModified   the last modified timestamp
 */
public record ForwardingFileNode(
        UUID uuid,
        String name,
        long contentLength,
        int totalSegments,
        long lastModified
) {
    /**
     * Creates a ForwardingFileNode from a UUID string.
     *
     * @param uuidString     the file UUID as a string
     * @param name           the file name
     * @param contentLength  the content length in bytes
     * @param totalSegments  the number of segments
     * @param lastModified   the last modified timestamp
     * @return the ForwardingFileNode
     */
    public static ForwardingFileNode from(String uuidString, String name, long contentLength, int totalSegments, long lastModified) {
        // UUID.fromString throws IllegalArgumentException for a malformed string. The other values
        // are passed through without any range check, so a negative length or a zero segment count
        // is accepted as given.
        return new ForwardingFileNode(UUID.fromString(uuidString), name, contentLength, totalSegments, lastModified);
    }
}
