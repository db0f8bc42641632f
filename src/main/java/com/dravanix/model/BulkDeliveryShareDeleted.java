/*
 * Published when several delivery shares are deleted at once.
 */
package com.dravanix.model;

import java.util.List;

import lombok.Value;

@Value
public class BulkDeliveryShareDeleted {

    List<DeliveryShareDeleted> deliverySharesDeleted;
}
