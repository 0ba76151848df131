/*
 * Shows the red-packet screen. When the image is tapped, it sends the scanned code's electronic
 * code to the platform to claim the packet. The returned status then decides whether the success
 * or the failure screen opens. initDate reads the scan code from LXCYGlobal, derives m_ecode and
 * opens the click gate m_flag. onClick closes the gate, starts the flip animation and runs
 * LuckymonneyrecordAsyncTask. The task holds its result until at least OFFERTIME ms have passed.
 * It then either opens the next screen and finishes this one, or restores the prompt, reopens the
 * gate and shows the server message.
 */
package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.Luckymonney;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;

import java.util.ArrayList;

/**
 * 拆红包页面
 */
public class RedpackgeActivity extends Activity implements View.OnClickListener{
	ImageView iv_chai;

	/**
	 * Click gate for the claim image. It starts closed (1), so a tap before initDate has derived
	 * the code does nothing. It is closed again while a claim request is in flight.
	 */
	private int m_flag = 1;// 0:可点击 1:不可点击
	private Context m_Context = null;
	private TextView txt_tishi;
	private String m_scancode = "";// 扫码
	private String m_ecode;// 电子码
	
	private Animation anim;

	/**
	 * Minimum length in milliseconds of a claim, so the flip animation plays at least this long
	 * even when the request answers quickly.
	 */
	private int OFFERTIME = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackge);
		this.m_Context = this;
		initView();
		initDate();
	}

	@Override   
	protected void onResume() {
		super.onResume();
		
	}

	private void initView(){
		iv_chai = (ImageView) this.findViewById(R.id.iv_chai);
		txt_tishi = (TextView)this.findViewById(R.id.txt_tishi);
		iv_chai.setOnClickListener(this);
		txt_tishi.setText("沃农资给您发了一个红包\r\n点击领取");
	}
	
	private void initDate(){
		m_scancode = LXCYGlobal.getInstance().getScan_ecode();
		// This derived code is the only label sent in the claim request, while the raw scan code
		// is later passed on to the result screens.
		m_ecode = Const.getEcode(m_scancode);
		m_flag = 0;
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_chai://拆红包
			// Only a tap made while the gate is open starts a request. Setting m_flag to 1 blocks
			// repeat taps until onPostExecute reopens the gate after a failed call.
			if(m_flag == 0){
				new LuckymonneyrecordAsyncTask().execute();
				anim = AnimationUtils.loadAnimation(m_Context, R.anim.redpackage_flip_x);
				iv_chai.startAnimation(anim);
				m_flag = 1;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the flip animation, which may still be running, before the activity is torn down.
		iv_chai.clearAnimation();
		super.onDestroy();
	}
	
	class LuckymonneyrecordAsyncTask extends AsyncTask<Object, Integer, NetReturn>{
		@Override
		protected void onPreExecute() {
			txt_tishi.setText("沃农资给您发了一个红包，正在领取中...");
			super.onPreExecute();
		}

		@Override
		protected NetReturn doInBackground(Object... arg0) {
			
			Userinfo user = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);
			ArrayList<String> labelnos = new ArrayList<String>();
			labelnos.add(m_ecode);
			long lastTime = System.currentTimeMillis();
			NetReturn create=TracePlatformApi.netLuckymonneyrecordCreate(user.id, user.secret, labelnos);
			long currentTima = System.currentTimeMillis();
			// Example: if the request takes 600 ms, time is 600 and the thread sleeps 1400 ms, so
			// the result arrives about 2000 ms after the start. A request slower than OFFERTIME is
			// returned at once.
			long time = currentTima-lastTime;
			// 保证领取动画至少播放 OFFERTIME 毫秒
			if (time<OFFERTIME) {
				try {
					Thread.sleep(OFFERTIME-time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return create;
		}

		@Override
		protected void onPostExecute(NetReturn result) {
			// A successful call carries a list of Luckymonney in obj, and only the first entry's
			// status decides where the user goes next.
			if(result.code.equals(TracePlatformApi.NET_SUCESSED)){
				@SuppressWarnings("unchecked")
				ArrayList<Luckymonney> list = (ArrayList<Luckymonney>) result.obj;
				Luckymonney luckymonney = list.get(0);
				// Status 2 opens the failure screen with statu 1, the already-opened layout, and
				// passes the scan code on for its trace button.
				if(luckymonney.status == 2){
					Intent intent = new Intent(RedpackgeActivity.this, RedpackgeFailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("statu", 1);
					bundle.putString(Const.INTENT_URL, m_scancode);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else if(luckymonney.status == 3){//领取成功
					// The whole record is passed as a Serializable so the success screen can show
					// its money, together with the scan code for tracing.
					Intent intent = new Intent(RedpackgeActivity.this, RedpackgeSuccessActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Const.INTENT_LUCKMONERY, luckymonney);
					bundle.putString(Const.INTENT_URL, m_scancode);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{//领取失败
					// Any other status opens the failure screen with statu 0 and no URL, which
					// selects its unrecognised-code layout.
					Intent intent = new Intent(RedpackgeActivity.this, RedpackgeFailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("statu", 0);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}else{
				// A failed call puts the screen back into its initial tap state and reopens the
				// gate, so the user can retry.
				txt_tishi.setText("沃农资给您发了一个红包，点击领取");
				m_flag = 0;
				iv_chai.clearAnimation();
				Toast.makeText(RedpackgeActivity.this, result.msg,Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
