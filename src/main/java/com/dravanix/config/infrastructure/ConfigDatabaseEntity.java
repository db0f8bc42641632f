/*
 * One row of the config store: a key and its value as text.
 */
package com.dravanix.config.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
@Entity
@Table(name = "CONFIG")
public class ConfigDatabaseEntity {

    @Id
    @Column(name = "KEY_NAME")
    private String keyName;

    @Column(name = "VALUE_TEXT", columnDefinition = "text")
    private String valueText;
}
