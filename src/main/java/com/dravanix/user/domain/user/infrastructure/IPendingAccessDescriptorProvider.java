/*
 * Supplies access descriptors still pending for a signed-in user; providers are asked in order.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUser;

import java.util.List;

public interface IPendingAccessDescriptorProvider {

    int order();

    List<IAccessDescriptor> findPendingForUser(IUser user);

    List<IAccessDescriptor> findPendingWithEMailForUser(IUser user);
}
