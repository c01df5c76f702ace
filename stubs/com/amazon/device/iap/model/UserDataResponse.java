// Stand-in for the Amazon purchasing UserDataResponse: empty, the game never reads it.
package com.amazon.device.iap.model;

public class UserDataResponse {
}
