package com.selnevik.wnz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selnevik.wnz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run intro, opened by SplashMainActivity after an install or version change: four pages
 * to swipe through, and the last page's button goes on to the login screen.
 */
public class SplashActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private List<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		pages = new ArrayList<View>();
		pages.add(View.inflate(this, R.layout.activity_splash_p1, null));
		pages.add(View.inflate(this, R.layout.activity_splash_p2, null));
		pages.add(View.inflate(this, R.layout.activity_splash_p3, null));
		View lastPage = View.inflate(this, R.layout.activity_splash_p4, null);
		pages.add(lastPage);

		lastPage.findViewById(R.id.lastpagelogin).setOnClickListener(this);

		viewPager.setAdapter(new SplashPagerAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lastpagelogin:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The four pages are inflated once and added to or removed from the pager as it scrolls.
	 */
	class SplashPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
