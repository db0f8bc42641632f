/*
 * Classifies how one node in the parent hierarchy relates to another, and offers two checks. One
 * accepts the node itself or a descendant, the other accepts only a strict descendant.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

/**
 * Represents the relationship between two nodes in the parent hierarchy.
 *
 * <ul>
 *   <li>{@link #SAME_NODE} — both parents refer to the same node.</li>
 *   <li>{@link #DESCENDANT} — first is a strict descendant of second.</li>
 *   <li>{@link #UNRELATED} — the two parents have no ancestor-descendant relationship.</li>
 * </ul>
 */
public enum NodeRelation {

    /**
     * UNRELATED is the only constant for which both checks return false.
     */
    UNRELATED,
    SAME_NODE,
    DESCENDANT;

    /**
     * True when the first parent is the same node as the second or a descendant of it.
     */
    public boolean isInSubtree() {
        return this == SAME_NODE || this == DESCENDANT;
    }

    /**
     * True when the first parent is a strict descendant of the second.
     */
    public boolean isDescendant() {
        return this == DESCENDANT;
    }
}
