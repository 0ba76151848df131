/*
 * Entry screen whose only action is a tap on the login image, which opens LoginActivity.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.selnevik.wnz.R;

public class LoginNowActivity extends Activity {
	public static int COUNT = 25;
	public static int OFFER = 3;

	private HorizontalScrollView scrV_man_bg;
	private ImageView img_loginNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_now);

		initView();
	}

	private void initView() {
		scrV_man_bg = (HorizontalScrollView) findViewById(R.id.scrV_man_bg);
		img_loginNow = (ImageView) findViewById(R.id.img_loginNow);

		img_loginNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginNowActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing here means Back from the login screen does not return to this screen.
				finish();
			}
		});
	}
}
