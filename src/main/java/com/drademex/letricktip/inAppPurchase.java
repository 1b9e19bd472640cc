/*
 * Shows the donation screen, and when buy runs it asks StoreBilling to purchase the "donation"
 * item, closing the activity once paid and otherwise staying open behind a "billing not supported"
 * alert.
 */
package com.drademex.letricktip;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.StoreBilling;

public class inAppPurchase extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inappbilling);
	}

	public void buy(View v) {
		Log.i("function", "buy");
		if (StoreBilling.purchase("donation")) {
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.billing_not_supported_title)
					.setMessage(R.string.billing_not_supported_message).show();
		}
	}
}
