/*
 * An access descriptor as the user domain sees it: the user's id and e-mail, the access key, the
 * public-key hash and the accessible item's uuid.
 */
package com.dravanix.dto;

import com.dravanix.model.IAccessDescriptor;

import lombok.Value;

@Value
public class AccessDescriptorDTO implements IAccessDescriptor {

    String userId;
    String email;
    String accessKey;
    String hash;
    String accessibleUuid;
}
