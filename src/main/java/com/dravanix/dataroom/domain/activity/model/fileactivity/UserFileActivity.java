/*
 * Contract for file activities that also expose the acting user's id, full name and email as typed
 * user values.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

public interface UserFileActivity extends FileActivity {
    SecutransferUserId getUserId();

    SecutransferUserFullName getFullName();

    SecutransferUserEmail getEmail();
}
