/*
 * Displays a finished payment from three static fields that must be set before this screen starts:
 * the message as it is, the price through the CNY format string, and the order id inside the
 * order_id string.
 */
package com.mivibex.langsong;

import android.widget.TextView;

/** Shows what was paid for: set by PaymentActivity before it starts this screen. */
public class PayResultActivity extends BaseToolbarActivity {
    public static String message = "";
    public static float price;
    public static String orderId = "";

    @Override
    public void initContent() {
        setContentView(R.layout.activity_pay_result);
        ((TextView) findViewById(R.id.text_message)).setText(message);
        ((TextView) findViewById(R.id.text_price)).setText(String.format(getString(R.string.CNY), price));
        ((TextView) findViewById(R.id.text_order_id)).setText(getString(R.string.order_id, orderId));
    }
}
