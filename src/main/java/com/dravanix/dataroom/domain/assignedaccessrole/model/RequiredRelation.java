/*
 * Names the relations a target node must have; each constant holds a predicate over NodeRelation
 * that isSatisfiedBy applies.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum RequiredRelation {

    IN_SUBTREE(NodeRelation::isInSubtree),

    STRICTLY_BELOW(NodeRelation::isDescendant);


    private final Predicate<NodeRelation> satisfyingRelations;

    boolean isSatisfiedBy(NodeRelation relationOfTarget) {
        return satisfyingRelations.test(relationOfTarget);
    }

}
