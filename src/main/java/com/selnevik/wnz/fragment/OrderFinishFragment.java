/*
 * Shows a paged list of orders in a load-more list view, switching between loading, list, empty
 * and network-error panels. Each time the fragment is shown it clears the list, resets to page 1
 * and runs a query task with arguments (5, 1, 1); loading more increments the page and runs
 * another. Results are merged by order id into m_payData, which the adapter displays, and a page
 * shorter than m_pageSize sets isNew, after which load-more only stops the footer. The current
 * task is kept in one field and marked stopped on hide or destroy, so its late result is dropped.
 */
package com.selnevik.wnz.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.R;
import com.selnevik.wnz.adapter.HistoryOrderFinishAdapter;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.XListUPView;

import java.util.ArrayList;
import java.util.List;

public class OrderFinishFragment extends Fragment implements View.OnClickListener, XListUPView.IXListViewListener {

    /**
     * Page number starts at 1 and each page holds 5 orders; doInBackground reads both directly.
     */
    private int m_currentPageNumber = 1;private int m_pageSize = 5;
    private String m_sortType = "";
    private String m_sortDirection = "";
    /**
     * True only for the first query after a show or retry; it makes the loading panel appear and
     * suppresses the "no new data" toast.
     */
    private boolean firstUpdate =true;
    /**
     * Set when a page comes back shorter than m_pageSize, meaning there are no further pages.
     */
    private boolean isNew = false;

    private FragmentActivity activity;
    private View view;
    /**
     * Exactly one of these panels is meant to be visible; checkOder and the query task choose
     * which.
     */
    private RelativeLayout rl_orderlist,rl_loading,rl_nuorder,rl_nuwifi;
    private XListUPView lv_orderList;
    private Button btn_buy, btn_redata;private Button btn_submit;
    private ArrayList<Order> m_payData;
    private HistoryOrderFinishAdapter m_receiveAdapter;
    private AsyncTaskAddOrderquery asyncTaskAddOrderquery;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container,
                false);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity=getActivity();
        view=getView();
        initView(view);
    }

    private void initView(View view) {
        rl_orderlist = (RelativeLayout) view.findViewById(R.id.rl_orderlist);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rl_nuorder = (RelativeLayout) view.findViewById(R.id.rl_nuorder);
        rl_nuwifi = (RelativeLayout) view.findViewById(R.id.rl_nuwifi);
        lv_orderList = (XListUPView) view.findViewById(R.id.lv_orderList);
        btn_buy = (Button) view.findViewById(R.id.btn_buy);
        btn_submit = (Button)view.findViewById(R.id.btn_submit);
        btn_redata = (Button) view.findViewById(R.id.btn_redata);
        // Submit and buy are hidden here, and only the retry button gets this click listener.
        btn_submit.setVisibility(View.GONE);
        btn_buy.setVisibility(View.GONE);
        btn_redata.setOnClickListener(this);
        lv_orderList.setPullLoadEnable(true);
        lv_orderList.setXListViewListener(this);
        m_payData = new ArrayList<Order>();
        m_receiveAdapter = new HistoryOrderFinishAdapter(activity, m_payData);
        lv_orderList.setAdapter(m_receiveAdapter);

    }

    /**
     * An empty list shows the no-order panel, a non-empty one shows the list.
     */
    private void checkOder() {

        if (m_payData.size() == 0) {
            rl_orderlist.setVisibility(View.GONE);
            lv_orderList.setVisibility(View.GONE);
            rl_loading.setVisibility(View.GONE);
            rl_nuorder.setVisibility(View.VISIBLE);
            rl_nuwifi.setVisibility(View.GONE);
        } else if (m_payData.size() > 0) {
            rl_orderlist.setVisibility(View.VISIBLE);
            lv_orderList.setVisibility(View.VISIBLE);
            rl_loading.setVisibility(View.GONE);
            rl_nuorder.setVisibility(View.GONE);
            rl_nuwifi.setVisibility(View.GONE);
        }
    }
    class AsyncTaskAddOrderquery extends
            AsyncTask<Object, Integer, NetReturn> {

        boolean isRun=true;
        /**
         * Set only after a successful result has been applied; onLoadMore uses it to release a
         * finished task.
         */
        boolean isFinish=false;
        public void setRunstate(boolean state){
            isRun=state;
        }

        @Override
        protected void onPreExecute() {

            if (firstUpdate) {
                rl_orderlist.setVisibility(View.GONE);
                lv_orderList.setVisibility(View.GONE);
                rl_loading.setVisibility(View.VISIBLE);
                rl_nuorder.setVisibility(View.GONE);
                rl_nuwifi.setVisibility(View.GONE);
                firstUpdate=false;
            }

        }

        @Override
        protected NetReturn doInBackground(Object... params) {
            Userinfo user = (Userinfo) LXCYApplication.getInstance()
                    .get(Const.LXCY_USER_INFO);
            int merberid = user.id;
            String secret = user.secret;
            // params must be three Integers, as every execute call here passes (5, 1, 1); page,
            // size and sort come from the fragment's fields.
            NetReturn netOrderQuery = TracePlatformApi.netOrderQuery(merberid,
                    secret, (Integer) params[0], (Integer) params[1],
                    (Integer) params[2], m_currentPageNumber, m_pageSize,
                    m_sortType, m_sortDirection);
            return netOrderQuery;
        }

        @Override
        protected void onPostExecute(NetReturn result) {

            // The load-more footer is stopped even for a result that is then ignored.
            lv_orderList.stopLoadMore();
            if (isRun){
                if (result.code.equals(TracePlatformApi.NET_SUCESSED)) {

                    @SuppressWarnings("unchecked")
                    List<Order> addOrder = (List<Order>) result.obj;
                    // With a page size of 5, a page of 3 orders sets isNew and ends paging.
                    if (addOrder.size() < m_pageSize)
                        isNew = true;
                    addAllOrder(addOrder);
                    m_receiveAdapter.notifyDataSetChanged();
                    checkOder();
                    isFinish=true;

                } else {
                    // Any failure code shows the network-error panel, which offers the retry
                    // button.
                    rl_orderlist.setVisibility(View.GONE);
                    lv_orderList.setVisibility(View.GONE);
                    rl_loading.setVisibility(View.GONE);
                    rl_nuorder.setVisibility(View.GONE);
                    rl_nuwifi.setVisibility(View.VISIBLE);
                }
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                Toast.makeText(activity,"此功能暂未开启",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_redata:
                // Retry shows the loading panel again but keeps the current page number and the
                // orders already loaded.
                firstUpdate = true;
                asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
                asyncTaskAddOrderquery.execute(5, 1, 1);
                break;

            default:
                break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if(asyncTaskAddOrderquery!=null){
                asyncTaskAddOrderquery.setRunstate(false);
                asyncTaskAddOrderquery=null;
                firstUpdate = true;
            }
            firstUpdate = true;
            // Showing the fragment starts paging over from page 1 with an empty list.
            isNew = false;
            m_currentPageNumber = 1;
            m_payData.clear();
            asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
            asyncTaskAddOrderquery.setRunstate(true);
            asyncTaskAddOrderquery.execute(5, 1, 1);
        } else {
            // On hide a task that is still running is marked stopped, so its result is not
            // applied to the list the next show starts afresh.
            if(asyncTaskAddOrderquery!=null)
                asyncTaskAddOrderquery.setRunstate(false);
            // On hide a task that is still running is marked stopped, so its result is not applied
            // to the list the next show starts afresh.
            asyncTaskAddOrderquery = null;
        }
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Marks a pending task stopped so its result is not applied after the fragment is
        // destroyed.
        if(asyncTaskAddOrderquery!=null){
            asyncTaskAddOrderquery.setRunstate(false);
            asyncTaskAddOrderquery=null;
        }
        super.onDestroy();
    }
    /**
     * Orders whose id is already in the list are skipped, so a page that repeats earlier orders
     * adds only the new ones.
     */
    private void addAllOrder(List<Order> orders) {
        for (Order order : orders) {
            boolean isHas = false;
            for (Order node : m_payData) {
                if (order.id == node.id) {
                    isHas = true;
                    break;
                }
            }
            if (!isHas)
                m_payData.add(order);
        }
    }
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if(asyncTaskAddOrderquery!=null){
            // A finished task is marked stopped and released before the next page is requested.
            if(asyncTaskAddOrderquery.isFinish){
                asyncTaskAddOrderquery.setRunstate(false);
                asyncTaskAddOrderquery=null;
            }
        }

        if (isNew) {
            lv_orderList.stopLoadMore();
            if(!firstUpdate)
                Toast.makeText(activity,"没有新数据",Toast.LENGTH_SHORT).show();
        } else {
            // The page number moves up before the query, so after page 1 the next call fetches
            // page 2.
            m_currentPageNumber++;
            asyncTaskAddOrderquery = new AsyncTaskAddOrderquery();
            asyncTaskAddOrderquery.execute(5, 1, 1);
        }
    }

}
