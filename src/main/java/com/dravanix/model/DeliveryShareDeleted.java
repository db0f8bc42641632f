/*
 * Published when a delivery share is deleted: the share's id.
 */
package com.dravanix.model;

import java.util.UUID;

import lombok.Value;

@Value
public class DeliveryShareDeleted {

    UUID deliveryShareId;
}
