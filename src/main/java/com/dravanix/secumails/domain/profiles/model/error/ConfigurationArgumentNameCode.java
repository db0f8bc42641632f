/*
 * Names the configuration arguments that validation errors can refer to, each exposing its dotted
 * code through getNameCode.
 */
package com.dravanix.secumails.domain.profiles.model.error;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public enum ConfigurationArgumentNameCode implements ArgumentNameCode {

	CONFIGURATION_VALUE("configuration.value"),
	BLOCK_ORDER_NUMBER("configuration.block.order.number");

	@Getter final String nameCode;
}
