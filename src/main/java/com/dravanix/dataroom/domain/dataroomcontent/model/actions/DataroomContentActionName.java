/*
 * Names of actions on dataroom content; only classification is defined.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model.actions;

import com.dravanix.dataroom.domain.commons.model.ActionName;

public enum DataroomContentActionName implements ActionName {
  CLASSIFY
}
