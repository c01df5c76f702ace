// Stand-in for the Amazon purchasing ProductDataResponse: empty, the game never reads it.
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
