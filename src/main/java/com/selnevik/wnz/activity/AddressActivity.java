/*
 * Shows the logged-in user's delivery address and recipient name under a fixed title. Both come
 * from the Userinfo kept in the application-wide store under Const.LXCY_USER_INFO; the top-bar
 * back button closes the screen.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.vo.Userinfo;

public class AddressActivity extends Activity implements View.OnClickListener {
	private ImageButton topbar_btn_left;
	private TextView topbar_tv_title;
	private TextView tv_addr;
	private TextView tv_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		
		initView();
		initDate();
	}
	private void initView(){
		topbar_btn_left = (ImageButton) findViewById(R.id.topbar_btn_left);
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_name = (TextView) findViewById(R.id.tv_name);
		topbar_btn_left.setOnClickListener(this);
		
		// The stored value must be a Userinfo. If nothing is stored, user is null and the setText
		// calls below throw.
		Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		
		topbar_tv_title.setText("配送地址");
		tv_addr.setText(user.address);
		tv_name.setText(user.name);
	}
	private void initDate(){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_left:
			// Closing returns to whichever screen opened this one.
			finish();
			break;

		default:
			break;
		}
	}
}
