/*
 * Holds a folder's shared flag and optional token as one immutable value. The two constants cover
 * the token-less states, and sharedWithToken builds the third.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenValue;

/**
 * The public-link sharing signals a folder carries in a listing: whether the folder falls under any public link, and
 * the access token a public-link recipient presents to open it.
 *
 * <p>Invariant: {@code token} is null whenever the folder is not publicly shared (enforced in the compact
 * constructor). A publicly shared folder may carry a token or none ({@link #PUBLICLY_SHARED_WITHOUT_TOKEN}).
 *
 * @param isPubliclyShared whether the folder is covered by a public link
 * @param token            the raw access token to open the folder via the public link, or {@code null} when it is
 *                         not publicly shared or no token is attached
 */
public record FolderPublicLinkVisibility(boolean isPubliclyShared, PublicLinkTokenValue token) {

	public static final FolderPublicLinkVisibility NOT_PUBLICLY_SHARED = new FolderPublicLinkVisibility(false, null);
	public static final FolderPublicLinkVisibility PUBLICLY_SHARED_WITHOUT_TOKEN = new FolderPublicLinkVisibility(true,
			null
	);

	/**
	 * Only the (false, non-null) pair is rejected. (true, null) is allowed and, by record
	 * equality, equals PUBLICLY_SHARED_WITHOUT_TOKEN.
	 */
	public FolderPublicLinkVisibility {
		if (!isPubliclyShared && token != null) {
			throw new IllegalArgumentException("token must be null when isPubliclyShared is false");
		}
	}

	/**
	 * The token is not checked, so a null argument yields a value equal to
	 * PUBLICLY_SHARED_WITHOUT_TOKEN.
	 */
	public static FolderPublicLinkVisibility sharedWithToken(PublicLinkTokenValue token) {
		return new FolderPublicLinkVisibility(true, token);
	}

}
