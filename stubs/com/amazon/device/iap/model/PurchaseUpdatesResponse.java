// Stand-in for the Amazon purchasing PurchaseUpdatesResponse: empty, the game never reads it.
package com.amazon.device.iap.model;

public class PurchaseUpdatesResponse {
}
