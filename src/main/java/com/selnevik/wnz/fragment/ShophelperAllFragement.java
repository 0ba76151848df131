/*
 * Displays a fixed list of three Agencybill entries in lv_list through ShophelperAllAdapter; the
 * entries are built in code each time the activity is created, with no network request or click
 * handling.
 */
package com.selnevik.wnz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.ShophelperAllAdapter;
import com.selnevik.wnz.vo.Agencybill;

import java.util.ArrayList;
import java.util.List;

public class ShophelperAllFragement extends Fragment implements View.OnClickListener {
	private ListView lv_list;
	/** 主Activity对象 */
	private FragmentActivity mActivity;
	/** 根视图 */
	private View mParent;

	List<Agencybill> m_list = new ArrayList<Agencybill>();
	private ShophelperAllAdapter m_allAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shophelper_all,
				container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The activity and root view are captured before super.onActivityCreated; vdInit needs
		// mParent to find lv_list.
		mActivity = getActivity();
		mParent = getView();
		super.onActivityCreated(savedInstanceState);
		vdInit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * m_list is created with the instance, so it is emptied before each run of onActivityCreated
	 * adds the three entries.
	 */
	private void vdInit() {
		lv_list = (ListView) mParent.findViewById(R.id.lv_list);
		m_list.clear();

		Agencybill node = new Agencybill();
		node.billtime = "13日-周三";
		// Price is signed: the purchase entry is negative, while the top-up and the unpaid sale
		// are positive, and the adapter receives them as they are.
		node.price = -1389;
		node.customerName = "购买化肥";
		m_list.add(node);

		Agencybill node1 = new Agencybill();
		node1.billtime = "12日-周二";
		node1.price = 20000;
		node1.customerName = "充值沃农宝";
		m_list.add(node1);

		Agencybill node2 = new Agencybill();
		node2.billtime = "12日-周二";
		node2.price = 5890;
		node2.customerName = "李三-购买化肥未付款";
		m_list.add(node2);
		// A new adapter is set over the same m_list object on each initialisation and replaces any
		// earlier one.
		m_allAdapter = new ShophelperAllAdapter(mActivity, m_list);
		lv_list.setAdapter(m_allAdapter);
	}

	@Override
	public void onClick(View v) {
	}
}
