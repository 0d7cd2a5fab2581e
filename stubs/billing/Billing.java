// Stand-in for the Alipay and WeChat payment services (billing is not rebuilt): no money can be taken
// here, so every payment answers unpaid; only a test's own call to setPaid may change that.
package billing;

import android.util.Log;

public class Billing {
	private static boolean paid = false;

	/** Asks the payment service to take the amount for the trade; answers whether it was paid. */
	public static boolean pay(String channel, String tradeNo, double amount) {
		Log.i("Billing", channel + " " + tradeNo + " " + amount + (paid ? " paid" : " unpaid"));
		return paid;
	}

	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}
}
