/*
 * Supplies the candidate user groups for both loading and storing the sign-up setting, so their
 * order and contents come straight from the data port.
 */
package com.dravanix.trust_networks.domain.configuration.infrastructure;

import com.dravanix.user.domain.user.infrastructure.UserGroupDTO;
import com.dravanix.user.domain.user.infrastructure.UserGroupDataPort;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Domain service that provides user groups by delegating to UserGroupDataPort.
 */
@Service
@AllArgsConstructor
public class UserGroupProvider {

  private final UserGroupDataPort userGroupDataPort;

  /**
   * Lists all sorted user groups.
   * 
   * @return list of user groups in the system
   */
  public List<UserGroupDTO> getUserGroups() {
    // Fetched afresh on every call; nothing is cached here.
    return userGroupDataPort.listSortedUserGroups();
  }

}
