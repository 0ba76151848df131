/*
 * Changes the logged-in user's password. resetPassword checks that all three fields are filled and
 * that the two new entries match. It then runs ResetPasswordAsynTask with the stored user's id and
 * secret plus the old and new passwords. On success the new password goes into the same Userinfo's
 * pospwd, is saved through UserInfoUtils and the screen closes; otherwise the server message is
 * shown. newPassword and user are kept in fields because onPostExecute reads them after the
 * request.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.utils.UserInfoUtils;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;

public class ResetPasswordActivity extends Activity implements View.OnClickListener{
	private ImageButton topbar_btn_left;//返回
	private Button btn_confirm;//确认修改
	private TextView topbar_tv_title;
	private EditText edt_oldPassword;
	private EditText edt_newPassword;
	private EditText edt_resetNewpassword;
	
	private ResetPasswordAsynTask resetTask;
	/**
	 * Kept from the most recent confirm tap so onPostExecute can store it on success.
	 */
	private String newPassword;

	private Userinfo user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		initView();
	}
	
	private void initView() {
		topbar_btn_left = (ImageButton) this.findViewById(R.id.topbar_btn_left);
		topbar_tv_title = (TextView) this.findViewById(R.id.topbar_tv_title);
		edt_oldPassword = (EditText) this.findViewById(R.id.edt_oldPassword);
		edt_newPassword = (EditText) this.findViewById(R.id.edt_newPassword);
		edt_resetNewpassword = (EditText) this.findViewById(R.id.edt_resetNewpassword);
		btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
		
		topbar_tv_title.setText("重置密码");
		topbar_btn_left.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_left://返回
			this.finish();
			break;
		case R.id.btn_confirm:
			resetPassword();
			break;
		default:
			break;
		}
	}
	

	private void resetPassword(){
		String oldPassword = edt_oldPassword.getText().toString();
		newPassword = edt_newPassword.getText().toString();
		String resetNewpassword = edt_resetNewpassword.getText().toString();
		user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
		// The empty check comes before the match check. A form with an empty field therefore
		// reports "cannot be empty" even when the new entries match.
		if(!oldPassword.equals("") && !newPassword.equals("") && !resetNewpassword.equals("")){
			if(newPassword.equals(resetNewpassword))
			{
				resetTask = new  ResetPasswordAsynTask();
				// The parameters are positional. doInBackground casts params[0] to Integer and
				// params[1] to params[3] to String, so this order must match netresetPassword's
				// arguments.
				resetTask.execute(user.id,user.secret,oldPassword,newPassword);
			}else
			{
				Toast.makeText(this, "两次输入的新密码不相同", Toast.LENGTH_SHORT).show();
			}
		}else
		{
			Toast.makeText(this, "输入密码不能为空", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 修改密码，加载状态runstate
	 *
	 */
	class ResetPasswordAsynTask extends AsyncTask<Object, Integer, NetReturn>{
		
		/**
		 * Gates applying the result in onPostExecute; no code in this class calls setRunstate, so
		 * it stays true.
		 */
		boolean isRun = true;
		public void setRunstate(boolean state){
			isRun = state;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected NetReturn doInBackground(Object... params) {
			NetReturn netresetPassword = TracePlatformApi.netresetPassword((Integer)params[0], (String)params[1], (String)params[2], (String)params[3]);
			return netresetPassword;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			if(isRun){
				if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {
					Toast.makeText(ResetPasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
					// Changes the Userinfo fetched in resetPassword and then persists it, so the
					// saved user carries the new password.
					user.pospwd = newPassword;
					UserInfoUtils.getInstance().saveUser(ResetPasswordActivity.this, user);
					ResetPasswordActivity.this.finish();
				}else{
					Toast.makeText(ResetPasswordActivity.this, result.msg, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
}
