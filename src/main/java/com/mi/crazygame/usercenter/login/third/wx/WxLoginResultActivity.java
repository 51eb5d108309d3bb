/*
 * Receives WeChat's result intent, forwards it to LoginManager as an activity result with both
 * codes 0, and closes itself at once without showing any UI.
 */
package com.mi.crazygame.usercenter.login.third.wx;

import android.app.Activity;
import android.os.Bundle;

import com.mi.crazygame.usercenter.login.core.LoginManager;

public class WxLoginResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoginManager.getInstance().onActivityResult(0, 0, getIntent());
		finish();
	}
}
