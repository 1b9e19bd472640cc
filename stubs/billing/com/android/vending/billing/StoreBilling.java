/*
 * Stand-in for the store's billing service, which can't be had here and is not rebuilt.
 * It answers unpaid; only a test's own call to setPaid switches it to paid.
 */
package com.android.vending.billing;

public class StoreBilling {
	static boolean paid = false;

	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Asks the store to buy the item; true when it was paid. */
	public static boolean purchase(String item) {
		return paid;
	}
}
