/*
 * JPA entity for one row of the DATAROOM_FILEACTIVITY table, built from a domain file-activity
 * event. The package-private constructor flattens the event's value objects into string, number,
 * UUID and instant columns, fills the user columns through setUpUserParameters, and derives the
 * activity type from the event's concrete class. The protected no-arg constructor exists for JPA,
 * and Lombok's @Data adds getters, setters, equals, hashCode and toString over every field.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.file.model.FileActivityActor;
import com.dravanix.dataroom.domain.file.model.FileActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileActivityType;
import com.dravanix.dataroom.domain.file.model.FileDeletedBySystemActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileDeletedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileDownloadedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileUploadedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileViewedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.UserFileActivityEvent;

import io.vavr.API;

import java.time.Instant;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "DATAROOM_FILEACTIVITY")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class FileActivityDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "FILEVERSIONSETID")
    private UUID fileVersionSetId;
    @Column(name = "FILEID")
    private UUID fileId;
    @Column(name = "FILEVERSION")
    private long fileVersion;
    @Column(name = "FILENAME")
    private String fileName;
    @Column(name = "FILEPATH")
    private String filePath;
    @Column(name = "DATAROOMNAME")
    private String dataroomName;
    @Column(name = "USEREMAIL")
    private String userEmail;
    @Column(name = "USERID")
    private UUID userId;
    @Column(name = "FIRSTNAME")
    private String firstName;
    @Column(name = "LASTNAME")
    private String lastName;
    @Column(name = "HAPPENEDAT")
    private Instant happenedAt;
    /**
     * Stored as the enum constant's name, so renaming a FileActivityType or FileActivityActor
     * constant leaves existing rows unreadable.
     */
    @Column(name = "TYPE")
    @Enumerated(EnumType.STRING)
    private FileActivityType type;
    @Column(name = "ACTOR")
    @Enumerated(EnumType.STRING)
    private FileActivityActor actor;
    @Column(name = "DATAROOMID")
    private UUID dataroomId;

    /**
     * Each getter chain dereferences the event's value objects without null checks, so a missing
     * file id, version, name, path, dataroom name, time or dataroom id throws NullPointerException
     * here.
     */
    FileActivityDatabaseEntity(FileActivityEvent event) {
        this.fileVersionSetId = event.getFileVersionSetId().getId();
        this.fileId = event.getFileId().getId();
        this.fileVersion = event.getFileVersion().getVersion();
        this.fileName = event.getFilename().getName();
        this.filePath = event.getFilePath().getPath();
        this.dataroomName = event.getDataroomName().getName();
        this.happenedAt = event.getWhen().getTime();
        this.dataroomId = event.getDataroomId().getId();

        setUpUserParameters(event);

        // Vavr's Match throws a MatchError when no case fits, so a FileActivityEvent type not
        // listed aborts construction; user and system deletions both become DELETE and are told
        // apart only by the actor column.
        this.type = API.Match(event).of(
                API.Case(API.$(instanceOf(FileDownloadedByUserActivityEvent.class)), FileActivityType.DOWNLOAD),
                API.Case(API.$(instanceOf(FileViewedByUserActivityEvent.class)), FileActivityType.VIEW),
                API.Case(API.$(instanceOf(FileUploadedByUserActivityEvent.class)), FileActivityType.UPLOAD),
                API.Case(API.$(instanceOf(FileDeletedByUserActivityEvent.class)), FileActivityType.DELETE),
                API.Case(API.$(instanceOf(FileDeletedBySystemActivityEvent.class)), FileActivityType.DELETE)
        );
    }

    private void setUpUserParameters(FileActivityEvent event) {
        // Any UserFileActivityEvent fills email, user id, first and last name and marks the actor
        // USER; every other event is treated as a system action.
        if (event instanceof UserFileActivityEvent userEvent) {
            this.userEmail = userEvent.getEmail().getEmail();
            this.userId = userEvent.getUserId().getId();
            this.firstName = userEvent.getFullName().getFirstName();
            this.lastName = userEvent.getFullName().getLastName();
            this.actor = FileActivityActor.USER;
        } else {
            // Explicit nulls give system rows no user identity, so queries filtering on userId
            // never match them.
            this.userEmail = null;
            this.userId = null;
            this.firstName = null;
            this.lastName = null;
            this.actor = FileActivityActor.SYSTEM;
        }
    }
}
