// Stand-in for the Amazon purchase response: a status and, when bought, a receipt.
package com.amazon.device.iap.model;

public class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(RequestStatus status, Receipt receipt) {
		mStatus = status;
		mReceipt = receipt;
	}

	public RequestStatus getRequestStatus() {
		return mStatus;
	}

	public Receipt getReceipt() {
		return mReceipt;
	}
}
