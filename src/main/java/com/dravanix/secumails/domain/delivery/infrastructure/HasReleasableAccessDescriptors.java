package com.dravanix.secumails.domain.delivery.infrastructure;

import com.dravanix.model.IAccessDescriptor;

import java.util.List;

/**
 * Repository interface of {@link IAccessDescriptor}.
 */
public interface HasReleasableAccessDescriptors {


	/**
	 * @param originator Message originator
	 * @return List of pending {@link IAccessDescriptor} for a given originator.
	 */
	List<IAccessDescriptor> getPendingAccessDescriptorsForOriginator(String originator);
	
}
