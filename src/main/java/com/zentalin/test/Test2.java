/*
 * Screen that shows the test2 layout and attaches a JsonTestClickListener, built with this
 * activity, to its one button. As a ResponseListener it logs the response body on success and a
 * bare marker on failure.
 */
package com.zentalin.test;

import android.os.Bundle;
import android.widget.Button;

import com.meinv.naozhong.R;
import com.zentalin.core.activity.BaseActivity;
import com.zentalin.core.net.ResponseListener;
import com.zentalin.core.util.LogUtils;

public class Test2 extends BaseActivity implements ResponseListener{

	private Button jsonTestButton;
	
	private void initViews() {
		jsonTestButton = (Button)findViewById(R.id.test2_jsontest);
		jsonTestButton.setOnClickListener(new JsonTestClickListener(this));
	}
	
	@Override
	public void onSuccess(String body) {
		LogUtils.log("Test2", "=========body:" + body);
	}

	@Override
	public void onFail() {
		LogUtils.log("Test2", "=========fail:");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test2);
		// Must run after setContentView, or findViewById finds no button and setOnClickListener
		// throws a NullPointerException.
		initViews();
	}
}
