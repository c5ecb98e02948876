package com.bratetix.iuandroid.star258;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Recharge: asks for the amount and opens the pay page (ChargeWebView) with it as extra "price".
 * It closes once the page reports a finished payment.
 */
public class ChargeActivity extends AbsActivity implements View.OnClickListener {

    private static final int PAY_REQUEST = 1;

    private EditText mMoneyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        mMoneyView = (EditText) findViewById(R.id.charge_money);
        findViewById(R.id.charge_back_btn).setOnClickListener(this);
        findViewById(R.id.charge_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.charge_back_btn) {
            finish();
        } else if (id == R.id.charge_confirm) {
            String money = mMoneyView.getText().toString().trim();
            int price = 0;
            try {
                // Empty input and text that does not parse as an int (letters, a decimal such as
                // "9.5", or a value beyond int range) all end as 0, so they get the same hint as
                // zero or a negative amount.
                price = TextUtils.isEmpty(money) ? 0 : Integer.parseInt(money);
            } catch (NumberFormatException e) {
                // shown as a wrong amount below
            }
            if (price <= 0) {
                showToast(R.string.charge_money_hint);
            } else {
                Intent i = new Intent(this, ChargeWebView.class);
                // The extra is an int, e.g. "50" gives 50.
                i.putExtra("price", price);
                startActivityForResult(i, PAY_REQUEST);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is not passed on: DashBoard reads RESULT_OK from the screens it opens as a
        // sign-out.
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            finish();
        }
    }
}
