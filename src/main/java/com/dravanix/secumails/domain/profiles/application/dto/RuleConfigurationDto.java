/*
 * Sealed DTO for a profile's rule configuration: either an ordered list of if-then blocks or a
 * single constant string value.
 */
package com.dravanix.secumails.domain.profiles.application.dto;

import java.util.List;

public sealed interface RuleConfigurationDto permits RuleConfigurationDto.IfThen, RuleConfigurationDto.Constant {

    record IfThen(List<IfThenBlockDto> blocks) implements RuleConfigurationDto {}
    record Constant(String value) implements RuleConfigurationDto {}

}
