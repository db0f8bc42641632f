/*
 * Body of a segment commit: {"segment": {"transferHash": ..., "transferLength": ...}}.
 */
package com.dravanix.dto.rest.wrapper;

import lombok.Data;

@Data
public class SegmentRESTWrapper {

    private Segment segment;

    @Data
    public static class Segment {

        private String transferHash;
        private long transferLength;
    }
}
