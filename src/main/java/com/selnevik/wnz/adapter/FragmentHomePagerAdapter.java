/*
 * Feeds a ViewPager carousel of banner images from a list of CarouselPicture entries. Each page
 * loads its picture URL through Universal Image Loader, or shows a bundled drawable when the URL
 * is empty. Page views are inflated once per position and kept in a map, so a page that is
 * instantiated again reuses its view and holder. Tapping a banner starts GetGoodAsynTask, which
 * shows a full-screen spinner and loads the shared LXCYGlobal good-type, brand and good lists from
 * the network where they are still empty. It then opens BuylistActivity with a brand id taken from
 * the picture's linkurl, or shows the first error message as a toast.
 */
package com.selnevik.wnz.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.LXCYGlobal;
import com.selnevik.wnz.R;
import com.selnevik.wnz.activity.BuylistActivity;
import com.selnevik.wnz.net.TracePlatformApi;
import com.selnevik.wnz.vo.CarouselPicture;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.widget.FullScreenProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 轮回播适配器
 */
public class FragmentHomePagerAdapter extends PagerAdapter {
    /**
     * Caches inflated page views by position. Entries are never removed, so destroyItem only
     * detaches a view from the pager and instantiateItem later reattaches that same view.
     */
    private Map<Integer, View> rowViews = new HashMap<Integer, View>();
    /**
     * Scratch variable for the view being built or fetched inside instantiateItem.
     */
    private View rowView;
    private Context context;
    private ImageLoader imageLoader = null; // 动态加载类
    private DisplayImageOptions options = null; // DisplayImageOptions是用于设置图片显示的类
    private ArrayList<CarouselPicture> pictures = null; // 轮播地址列表


    public FragmentHomePagerAdapter(Context context,   ArrayList<CarouselPicture> carouselPictures) {
        this.context = context;
        pictures = carouselPictures;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .showStubImage(R.drawable.fragment_home_pager1).build(); // 设置图片在下载期间显示的图片
        // Created once and shared by every GetGoodAsynTask this adapter starts. The field itself
        // is declared further down the class.
        dialog  = new FullScreenProgressDialog(context);
        dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("加载数据中");
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View arg0) {}

    @Override
    public int getCount() {
        // Both branches of the conditional yield pictures.size(), so the page count is the list
        // size.
        return (pictures == null || pictures.size() <= 0) ? pictures.size()
                : pictures.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Reuses the cached view for this position if one exists, so inflation and holder creation
        // happen only on a position's first visit.
        rowView = rowViews.get(position);
        BannerHolder holder;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_sub_home_pager, null);
            holder = new BannerHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (BannerHolder) rowView.getTag();
        }

        // An empty picurl sets the bundled drawable as the background and starts no download.
        if (pictures.get(position).picurl.equals("")) {
            holder.getImageView().setBackgroundResource(
                    R.drawable.fragment_home_pager1);
        } else {
            imageLoader.displayImage(pictures.get(position).picurl,
                    holder.getImageView(), options);
        }

        // The same view object goes into the map, into the pager at index 0, and back to the pager
        // as the page key, so isViewFromObject can match it by identity.
        rowViews.put(position, rowView);
        ((ViewPager) container).addView(rowView, 0);
        // A new listener bound to this position is attached on each instantiation and replaces any
        // earlier one on a reused ImageView.
        holder.getImageView()
                .setOnClickListener(new OnClickListenerWithPosition(position));
        return rowView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are identified by the view itself, because instantiateItem returns the view as its
        // key.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores what it receives.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    private FullScreenProgressDialog dialog = null;
    /**
     * Carries the page position into the click handler, so the task can later read that picture's
     * linkurl.
     */
    class OnClickListenerWithPosition implements View.OnClickListener {
        private int position;
        public OnClickListenerWithPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the view with id banner start the task; this is the ImageView the
            // holder looks up. Any other id is ignored.
            switch (v.getId()) {
                case R.id.banner://获取商品品牌信息
                    GetGoodAsynTask getGoodAsynTask = new GetGoodAsynTask(position);
                    getGoodAsynTask.execute();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 图片资源
     */
    private class BannerHolder {
        private View view;
        private ImageView imageview;

        private BannerHolder(View rootView) {
            this.view = rootView;
        }

        /**
         * Finds the ImageView on the first call and keeps it, so later calls for a reused page
         * skip findViewById.
         */
        ImageView getImageView() {
            if (imageview == null) {
                imageview = (ImageView) view.findViewById(R.id.banner);
            }
            return imageview;
        }
    }

    /**
     * Each of the three lookups runs only while its shared LXCYGlobal list is empty. After one
     * successful click, later clicks make no network calls for data that is already loaded.
     */
    class GetGoodAsynTask extends AsyncTask<Object, Integer, NetReturn> {
        private int position;
        public GetGoodAsynTask(int position) {
            this.position = position;
        }

        protected void onPreExecute() {
            dialog.show();
        }

        protected NetReturn doInBackground(Object... params) {
            NetReturn m_Result= new NetReturn();
            // Starts as success. Only the first failing query overwrites code and msg, because
            // each else branch first checks that the code is still NET_SUCESSED. For example, if
            // types fail with message A and brands fail with message B, the result carries A. The
            // later queries still run after a failure.
            m_Result.code = TracePlatformApi.NET_SUCESSED;
            Userinfo mUserinfo = (Userinfo) LXCYApplication.getInstance().get(Const.LXCY_USER_INFO);

            if( LXCYGlobal.getInstance().getM_goodtypelist().size() == 0 ){
                NetReturn mResult = TracePlatformApi.netGoodtypeQuery(mUserinfo.id,mUserinfo.secret);
                if( mResult.code.equals(TracePlatformApi.NET_SUCESSED)){
                    List goodtypes = (List)mResult.obj;
                    LXCYGlobal.getInstance().setM_goodtypelist( goodtypes );
                }else{
                    if( m_Result.code.equals(TracePlatformApi.NET_SUCESSED)){
                        m_Result.code = mResult.code;
                        m_Result.msg  = mResult.msg;
                    }
                }
            }

            if( LXCYGlobal.getInstance().getM_goodbrandlist().size() == 0 ){
                NetReturn mResult = TracePlatformApi.netGoodbrandQuery(mUserinfo.id, mUserinfo.secret, 0);  //查询所有品牌
                if( mResult.code.equals(TracePlatformApi.NET_SUCESSED)){
                    List<GoodBrand> goodBrands = (List<GoodBrand>)mResult.obj;
                    LXCYGlobal.getInstance().setM_goodbrandlist(goodBrands);
                }else{
                    if( m_Result.code.equals(TracePlatformApi.NET_SUCESSED)){
                        m_Result.code = mResult.code;
                        m_Result.msg  = mResult.msg;
                    }
                }
            }

            //查询用户商品信息
            if( LXCYGlobal.getInstance().getM_goodlist().size() == 0 ) {
                NetReturn mResult = TracePlatformApi.netGoodQuery(mUserinfo.id,mUserinfo.secret, 0,0, 1, 150,"","");
                if( mResult.code.equals(TracePlatformApi.NET_SUCESSED)){
                    ArrayList<Good> goods =  (ArrayList<Good>) mResult.obj;
                    LXCYGlobal.getInstance().setM_goodlist(goods, mUserinfo.id);
                }else{
                    if( m_Result.code.equals(TracePlatformApi.NET_SUCESSED)){
                        m_Result.code = mResult.code;
                        m_Result.msg  = mResult.msg;
                    }
                }
            }
            return m_Result;
        }

        protected void onPostExecute( NetReturn result ) {
            // Dismissed before the branch, so the spinner closes on both success and failure.
            dialog.dismiss();
            if ( result.code.equals(TracePlatformApi.NET_SUCESSED)) {//进入商品列表
                Intent intent = new Intent();
                intent.setClass(context, BuylistActivity.class);
                Bundle bundle = new Bundle();
                // A linkurl made only of the digits 0-9 becomes the brandid extra; any other value
                // sends 0. For example, "12" gives 12, while "12a" gives 0.
                if (isNumeric(pictures.get(position).linkurl))
                    bundle.putInt("brandid",Integer.parseInt(pictures.get(position).linkurl));
                else
                    bundle.putInt("brandid", 0);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }else{
                Toast.makeText(context,result.msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 判断是否为数字
    public boolean isNumeric(String str) {
        // The pattern is compiled on every call. matches() requires the whole string to be one or
        // more digits, so signs, spaces and decimal points fail.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
