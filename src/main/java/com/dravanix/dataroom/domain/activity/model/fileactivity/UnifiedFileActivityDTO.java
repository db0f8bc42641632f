/*
 * Flat, mutable record of one file activity event, tying the dataroom, file, path, acting user and
 * value change together. Lombok supplies accessors, equality, toString and both constructors.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UnifiedFileActivityDTO {
    private UUID dataroomId;
    private String dataroomName;
    private UUID contentId;
    private String fileName;
    private String contentPath;
    private String type;
    private Instant happenedAt;
    private UUID userId;
    private String userEmail;
    private String previousValue;
    private String activityValue;
    /**
     * A primitive, so the no-args constructor leaves it at 0 rather than null.
     */
    private long fileVersion;
}
