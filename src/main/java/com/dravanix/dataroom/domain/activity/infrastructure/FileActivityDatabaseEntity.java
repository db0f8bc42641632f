/*
 * Persists file activities as flat rows of DATAROOM_FILEACTIVITY. The constructor copies a domain
 * FileActivity field by field into the entity. It also derives the TYPE column from the activity's
 * concrete class, and the ACTOR column and user columns from whether it is a UserFileActivity. The
 * protected no-argument constructor lets JPA build instances when reading, while Lombok supplies
 * getters, setters, equality and toString over all fields.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivityActor;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivityType;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileEditByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileUploadedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileVersionDownloadedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileViewedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.UserFileActivity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's equals and hashCode include the generated id, so an instance compares differently
 * before and after the database assigns it.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "DATAROOM_FILEACTIVITY")
public class FileActivityDatabaseEntity {
    /**
     * Every value object is dereferenced without checks, so a null from any of these getters
     * raises a NullPointerException and nothing is built.
     */
    FileActivityDatabaseEntity(final FileActivity fileActivity) {
        fileVersionSetId = fileActivity.getFileVersionSetId().getId();
        fileId = fileActivity.getFileId().getId();
        fileVersion = fileActivity.getFileVersion().getVersion();
        fileName = fileActivity.getFileName().getName();
        filePath = fileActivity.getFilePath().getPath();
        dataroomName = fileActivity.getDataroomName().getName();
        happenedAt = fileActivity.getHappenedAt().getTime();
        dataroomId = fileActivity.getDataroomId().getId();
        setUpUserParameters(fileActivity);
        // Vavr's Match takes the first case whose class test passes and throws MatchError when
        // none does, so an activity of any other class cannot be stored. Keeping the
        // version-download case above the plain download case matters if one class extends the
        // other.
        type = Match(fileActivity).of(
            Case($(instanceOf(FileVersionDownloadedByUserActivity.class)), FileActivityType.VERSION_DOWNLOAD),
            Case($(instanceOf(FileDownloadedByUserActivity.class)), FileActivityType.DOWNLOAD),
            Case($(instanceOf(FileViewedByUserActivity.class)), FileActivityType.VIEW),
            Case($(instanceOf(FileUploadedByUserActivity.class)), FileActivityType.UPLOAD),
            Case($(instanceOf(FileEditByUserActivity.class)), FileActivityType.EDIT)
        );
    }

    /**
     * Only a UserFileActivity carries a user: its email, id and name parts fill the four user
     * columns with actor USER. Any other activity leaves those columns null and is recorded as
     * SYSTEM.
     */
    private void setUpUserParameters(FileActivity fileActivity) {
        if (fileActivity instanceof UserFileActivity userActivity) {
            userEmail = userActivity.getEmail().getEmail();
            userId = userActivity.getUserId().getId();
            firstName = userActivity.getFullName().getFirstName();
            lastName = userActivity.getFullName().getLastName();
            actor = FileActivityActor.USER;
        } else {
            userEmail = null;
            userId = null;
            firstName = null;
            lastName = null;
            actor = FileActivityActor.SYSTEM;
        }
    }

    /**
     * IDENTITY makes the database generate the key on insert, so an entity built from a
     * FileActivity holds 0 until it is saved.
     */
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
    // represents actor: for user activity
    @Column(name = "USEREMAIL")
    private String userEmail;
    // represents actor: for user activity
    @Column(name = "USERID")
    private UUID userId;
    // represents actor: for user activity
    @Column(name = "FIRSTNAME")
    private String firstName;
    // represents actor: for user activity
    @Column(name = "LASTNAME")
    private String lastName;
    @Column(name = "HAPPENEDAT")
    private Instant happenedAt;
    /**
     * Stored as the constant's name, so renaming a FileActivityType constant would stop existing
     * rows from mapping back to it.
     */
    @Column(name = "TYPE")
    @Enumerated(EnumType.STRING)
    private FileActivityType type;
    /**
     * Same name-based mapping as type, holding USER or SYSTEM as chosen in setUpUserParameters.
     */
    @Column(name = "ACTOR")
    @Enumerated(EnumType.STRING)
    private FileActivityActor actor;
    @Column(name = "DATAROOMID")
    private UUID dataroomId;
}
