/*
 * Shows a web page in a WebView, choosing the title, cache mode and link handling from an int
 * "flag" extra. Flag 0 loads a fixed feed address, flag 1 the given URL, and flag 2 a product page
 * whose links open in a new NewsActivity with flag 3. Flag 3 enables JavaScript and closes on any
 * link. The back button and back key step back through web history before finishing.
 */
package com.selnevik.wnz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.R;

public class NewsActivity extends Activity implements View.OnClickListener {

	WebView wv_news;
	private int flag = -1;
	private String url;
	private Handler mHandler = new Handler();
	TextView topbar_tv_title;
	ImageButton topbar_btn_left;
	private View in_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The Intent must carry extras with both "flag" and Const.INTENT_URL; the URL is read and
		// prefixed even for flag 0, which ignores it.
		flag = bundle.getInt("flag");
		url = bundle.getString(Const.INTENT_URL);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		initView();
		initListener();
		initDate();
	}

	private void initView() {
		topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);
		topbar_btn_left = (ImageButton) findViewById(R.id.topbar_btn_left);
		in_title = findViewById(R.id.in_title);
		wv_news = (WebView) findViewById(R.id.wv_news);
		// Flags 1 and 3 leave the title text as laid out; only flag 3 hides the title bar.
		if (flag == 0) {
			topbar_tv_title.setText("农业热点");
		} else if (flag == 1) {
			topbar_tv_title.setText("广告页面");
		} else if (flag == 2) {
			topbar_tv_title.setText("产品溯源");
			in_title.setVisibility(View.VISIBLE);
		} else if (flag == 3) {
			in_title.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		topbar_btn_left.setOnClickListener(this);
	}

	@SuppressLint("JavascriptInterface")
	private void initDate() {
		if (flag == 0) {
			wv_news.loadUrl("http://news.portal.example/feed/");
			wv_news.setWebViewClient(new webViewClient());
			wv_news.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else if (flag == 1) {
			wv_news.loadUrl(url);
			wv_news.setWebViewClient(new webViewClient());
		} else if (flag == 2) {
			wv_news.loadUrl(url);
			wv_news.setWebViewClient(new webViewClient());
			wv_news.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else if (flag == 3) {
			wv_news.loadUrl(url);
			wv_news.setWebViewClient(new webViewClient());
			wv_news.getSettings().setJavaScriptEnabled(true);
			wv_news.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	/**
	 * shouldOverrideUrlLoading always returns true, so the WebView never follows a link by itself.
	 * Flags 0 and 1 reload the link in the same view.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (flag == 2) {
				// Only an exact match of this address opens an external viewer; every other link
				// opens a nested NewsActivity with flag 3.
				if (url.equals("http://www.shop.example/")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewsActivity.this,
							NewsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					bundle.putString(Const.INTENT_URL, url);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			} else if (flag == 3) {
				// In flag 3, any link tap closes this screen, returning to the flag 2 page that
				// opened it.
				NewsActivity.this.finish();
			} else {
				view.loadUrl(url);
			}
			return true;

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.topbar_btn_left:
			// The top-bar button steps back in web history first and finishes only when none
			// remains.
			if (wv_news.canGoBack()) {
				wv_news.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back with no web history left, get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_news.canGoBack()) {
			wv_news.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
