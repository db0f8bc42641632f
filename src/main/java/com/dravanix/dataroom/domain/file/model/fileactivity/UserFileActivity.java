/*
 * Extends a file activity with the identity of the user who performed it, giving their id, full
 * name and email.
 */
package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

public interface UserFileActivity extends FileActivity {
    SecutransferUserId getUserId();
    SecutransferUserFullName getFullName();
    SecutransferUserEmail getEmail();
}
