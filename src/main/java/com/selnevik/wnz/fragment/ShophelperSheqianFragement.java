/*
 * Inflates the same fragment_shophelper_all layout and records the activity and root view; its
 * init, listener and click methods are empty, so the screen shows nothing bound to the layout.
 */
package com.selnevik.wnz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnevik.wnz.R;

public class ShophelperSheqianFragement extends Fragment implements
		View.OnClickListener {

	/** 主Activity对象 */
	private FragmentActivity mActivity;
	/** 根视图 */
	private View mParent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list in this layout is never given an adapter here, so it shows no rows.
		View view = inflater.inflate(R.layout.fragment_shophelper_all,
				container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mActivity = getActivity();
		mParent = getView();
		super.onActivityCreated(savedInstanceState);
		vdInit();
		initListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void vdInit() {
	}

	private void initListener() {
	}

	@Override
	public void onClick(View v) {
	}
}
