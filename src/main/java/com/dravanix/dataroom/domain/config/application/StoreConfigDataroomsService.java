/*
 * Write facade over the config text store that passes removals and serializable values straight
 * through by key, with no validation or logging of its own.
 */
package com.dravanix.dataroom.domain.config.application;

import com.dravanix.config.infrastructure.StoreConfigTextInterface;

import java.io.Serializable;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class StoreConfigDataroomsService {

    private final StoreConfigTextInterface storeConfigTextInterface;

    public void removeValue(String key) {
        storeConfigTextInterface.removeValue(key);
    }

    public void storeValue(String key, Serializable value) {
        storeConfigTextInterface.storeValue(key, value);
    }

}
