/*
 * Activity that only shows the authenticator_activity layout; it reads no intent extras and sets
 * no result.
 */
package com.quabelor.xmobile.authentication;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quabelor.xmobile.R;

public class XmAuthenticatorActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.authenticator_activity);
  }
}
