/*
 * Closes an input screen by hiding the soft keyboard now and finishing the activity 200 ms later,
 * after the keyboard has started to hide.
 */
package com.mibedor.feecha.android;

import android.widget.EditText;

import com.mibedor.feecha.android.util.KeyboardUtil;

public abstract class BaseKeyboardActivity extends BaseActivity {


	protected void finishActivity(final EditText inputEditText) {
		
		inputEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 200);
		
		KeyboardUtil.hideKeyboard(inputEditText);
		
	}
	
}
