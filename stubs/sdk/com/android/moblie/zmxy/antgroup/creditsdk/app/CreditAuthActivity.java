/*
 * Stand-in for the credit-authorization SDK's page: it authorizes at once and answers RESULT_OK
 * with the params and sign it was given.
 */
package com.android.moblie.zmxy.antgroup.creditsdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CreditAuthActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent result = new Intent();
    result.putExtra("params", getIntent().getStringExtra("params"));
    result.putExtra("sign", getIntent().getStringExtra("sign"));
    setResult(RESULT_OK, result);
    finish();
  }
}
