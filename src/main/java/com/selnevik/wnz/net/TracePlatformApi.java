/*
 * Wraps the server's single-endpoint HTTP API in static calls. Each call builds one signed form
 * POST, sends it synchronously and turns the JSON reply into a NetReturn whose code, msg and obj
 * the caller inspects. Every method takes the same path: getSysTermParas builds the common
 * envelope from the JsonHead stored in the application, the method adds its own fields as one JSON
 * string under "message", APIUtil.sign adds "sign", and FinalHttp posts the map to API_BASE_URL.
 * Login and the verification-code call sign with DEFAULT_KEY; most other calls sign with a secret
 * argument, and the login reply carries that value in Userinfo.secret.
 */
package com.selnevik.wnz.net;

import android.util.Log;

import com.selnevik.wnz.Const;
import com.selnevik.wnz.LXCYApplication;
import com.selnevik.wnz.vo.AccountRecord;
import com.selnevik.wnz.vo.Agencybill;
import com.selnevik.wnz.vo.CarouselPicture;
import com.selnevik.wnz.vo.Customer;
import com.selnevik.wnz.vo.Good;
import com.selnevik.wnz.vo.GoodBrand;
import com.selnevik.wnz.vo.GoodType;
import com.selnevik.wnz.vo.JsonHead;
import com.selnevik.wnz.vo.LogisticsInfo;
import com.selnevik.wnz.vo.LuckmoneryList;
import com.selnevik.wnz.vo.Luckymonney;
import com.selnevik.wnz.vo.NetReturn;
import com.selnevik.wnz.vo.Order;
import com.selnevik.wnz.vo.OrderRecordList;
import com.selnevik.wnz.vo.OrderSort;
import com.selnevik.wnz.vo.PayFinish;
import com.selnevik.wnz.vo.Userinfo;
import com.selnevik.wnz.vo.WNBInfo;
import com.selnevik.wnz.vo.WNBList;
import com.selnevik.wnz.vo.WnbListItem;
import com.selnevik.wnz.vo.Wonongbao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

/**
 * API interface
 * 
 */

public class TracePlatformApi {

    /**
     * Read once when the class loads. Setting the JVM system property wnz.api.url before then
     * replaces the built-in endpoint, and changing it later has no effect. Every request in this
     * class posts to this one URL and picks the operation through the "method" envelope field.
     */
    public static final String       API_BASE_URL              = System.getProperty("wnz.api.url", "https://manage.farmshop.example/api/server");
    
	public final static String       DEFAULT_CORPID            = "2";
    public final static String       DEFAULT_FORMAT            = "json";
    /**
     * Signing key given to APIUtil.sign by login and by the verification-code request. Both run
     * before the member's secret is known, because that secret only arrives in the login reply.
     */
    public final static String       DEFAULT_KEY               = "YOUR_DEFAULT_KEY";
    /**
     * Client-side values put in NetReturn.code. NET_ERROR means postSync gave no body, and
     * NET_PARSEERROR means the reply could not be read as expected. NET_SUCESSED is compared with
     * the server's "code" field. Server error codes are copied through unchanged, so code is not
     * limited to these three values.
     */
    public final static String       NET_ERROR                 = "990";
    public final static String       NET_PARSEERROR            = "991";
    public final static String       NET_SUCESSED              = "000";
    /**
     * Fixed msg for a JSONException. Any other exception reports its own getMessage instead, which
     * can be null.
     */
    public final static String       ERROR_MSG_PARSEERROR      = "数据解析错误";

    /**
     * Passed to FinalHttp.configTimeout for every request built in this class.
     */
    public final static int TIME_OUT                  = 10000;

    /**
     * Sent as the "method" envelope field. Because that field sits in the map handed to
     * APIUtil.sign, the name is covered by the signature as well as choosing the operation.
     */
    public final static String       ACTION_LOGIN              = "wnz.system.member.login";
    
    public final static String       ACTION_GOODTYPE_QUERY     = "wnz.trade.category.search";
    public final static String       ACTION_GOODBRAND_QUERY    = "wnz.trade.brand.search";
    public final static String       ACTION_GOODS_QUERY        = "wnz.trade.goods.search";
    public final static String       ACTION_GOODS_GET          = "wnz.trade.goods.get";
    public final static String       ACTION_ORDER_QUERY        = "wnz.trade.order.search";
    public final static String       ACTION_ORDER_GET          = "wnz.trade.order.get";
    public final static String       ACTION_ODER_CREATE        = "wnz.trade.order.create";
    public final static String       ACTION_ORDER_UPDATE       = "wnz.trade.order.update";
    public final static String       ACTION_ORDER_DELETE       = "wnz.trade.order.delete";
    public final static String       ACTION_ODER_PAY           = "wnz.trade.order.pay";
    public final static String       ACTION_ORDER_SIGNRECV     = "wnz.trade.order.takedeliver";
    
    public final static String       ACTION_AGENCYBILL_QUERY   = "wnz.agency.bill.search";
    public final static String       ACTION_AGENCYBILL_UPDATE  = "wnz.agency.bill.update";
    public final static String       ACTION_AGENCYBILL_DELETE  = "wnz.agency.bill.delete";
    public final static String       ACTION_AGENCYCUSTOMER_QUERY   = "wnz.agency.customer.search";

    public final static String       ACTION_ACCOUNT_GET        = "wnz.fin.account.get";
    public final static String       ACTION_ACCOUNTRECORD_QUERY        = "wnz.fin.accountrecord.search";
    
    public final static String       ACTION_LUCKYMONEYRECORD_CREATE        = "wnz.fin.luckymoneyrecord.create";//抢红包
    public final static String       ACTION_LUCKYMONEYRECORD_QUERY        = "wnz.fin.luckymoneyrecord.search";
    /**
     * The red-packet list query, netLuckymonneyrecordQuery, posts to this paged endpoint, not to
     * ACTION_LUCKYMONEYRECORD_QUERY.
     */
    public final static String       ACTION_LUCKYMONEYRECORD_SEARCH        = "wnz.fin.luckymoneyrecord.pageLuckymoneyrecord";//列表查询
    
    public final static String       ACTION_VERIFYCODE        = "wnz.system.sms.verifycode";
    public final static String       ACTION_ADSEARCH        = "wnz.layout.ad.search";
    public final static String       ACTION_ORDERHISTORY_SEARCH        = "wnz.trade.orderhistory.search";
    public final static String       ACTION_RESETPASSWORD        = "wnz.system.member.modifyPassword";
    //订单统计数据
    public final static String       ACTION_ORDERLIST_SEARCH       = "wnz.trade.order.stat";
    
    //我农币查询
    public final static String       ACTION_WNB_QUERY       = "wnz.trade.count.countWNZ";
    //我农币tab
    public final static String       ACTION_WNBLIST_QUERY       = "wnz.trade.count.accountInfo";
    
    
    public final static int          DEFAULT_PAGESIZE          = 10;
	public final static int POP_MESSAGE_NONE = 0;// 不显示页面
	public final static int POP_MESSAGE_NET  = 1;// 显示错误页面
	public final static int POP_MESSAGE_BACK = 2;// 显示错误页面后返回
	public final static int POP_MESSAGE_ALL  = 0xFF;// 全部

    //################################################################################
    //程序初始登陆
    //################################################################################
    /*
    登陆类型
    1.POS密码登陆
     */
    public static NetReturn netLogin(String username, String password, int loginType) {
        //变量声明
        NetReturn retResult = new NetReturn();
        // Stays null unless the server's code equals NET_SUCESSED. Only then is a Userinfo built
        // and placed in obj.
        Userinfo userinfo = null;

        // 设置参数
        Map<String, String> params = getSysTermParas(ACTION_LOGIN, "1.0");

        // The login fields are nested in their own JSON object, which travels as a single
        // "message" string. loginType is sent as text, so 1 becomes "1".
        JSONObject request = new JSONObject();
        request.put("username", username);
        request.put("password", password);
        request.put("loginType", loginType+"");
        
        // The payload goes into the map before signing, so APIUtil.sign sees it next to the
        // envelope fields. "sign" is inserted only after that call, so the map passed to sign
        // never holds it. Swapping these two lines would leave the payload out of what was signed.
        params.put("message", request.toString());
        // Uses DEFAULT_KEY because the member secret used by later calls is only read from this
        // call's result, as result.secret below.
        params.put("sign", APIUtil.sign(params, DEFAULT_KEY));
        // Only the method name is logged for login, so the credentials in "message" stay out of
        // the log.
        Log.d("login req",params.get("method"));
        
        // AjaxParams turns the map into form fields. A new FinalHttp is created and configured for
        // each call, so no client state is shared between requests.
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        // With retries off, a failed POST is sent only once. Any repeat is left to the caller,
        // which matters for calls that create, pay or delete.
        fh.configRequestExecutionRetryCount(0);//不重试
        // postSync blocks the calling thread until the server answers or the request fails, so
        // these methods belong off the Android main thread. A null result is handled below as a
        // network failure.
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                // Parses the body text. A body that is not a JSON object throws JSONException and
                // is reported as NET_PARSEERROR with ERROR_MSG_PARSEERROR.
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                // The constant is on the left, so only the exact string "000" selects the success
                // branch. Every other code goes to the else branch with the server's msg.
                if (NET_SUCESSED.equals(retCode)) {
                    
                	JSONObject jobject = jresult.getJSONObject("result");
                    
                    // Every getter below is strict: json-lib throws JSONException when a key is
                    // absent. One missing field, such as "apkurl", fails the whole login with
                    // NET_PARSEERROR instead of returning a partly filled Userinfo.
                    userinfo = new Userinfo();
                    // username and pospwd come from the arguments, not from the reply. Every other
                    // field is read from result.
                    userinfo.username = username;
                    userinfo.pospwd = password;
                    userinfo.id = jobject.getInt("id");
                    userinfo.name = jobject.getString("name");
                    userinfo.headimg = jobject.getString("headimg");
                    userinfo.shopname = jobject.getString("shopname");
                    userinfo.secret = jobject.getString("secret");
                    userinfo.address = jobject.getString("address");
                    userinfo.apkversion = jobject.getString("apkversion");
                    userinfo.apkurl = jobject.getString("apkurl");
                    
                    // region must be a nested object with id and name. Its id is kept as text
                    // here, unlike the numeric account id read just below.
                    JSONObject regionobject = jobject.getJSONObject("region");
                    userinfo.regionid = regionobject.getString("id");
                    userinfo.regionname = regionobject.getString("name");
                    
                    // The account object carries the same keys that netAccountGet reads later: id,
                    // balance, debt, creditline and repaymenttime. Either call can therefore fill
                    // the money figures.
                    JSONObject accountobject = jobject.getJSONObject("account");
                    userinfo.accountid = accountobject.getInt("id");
                    userinfo.balance = accountobject.getDouble("balance");
                    userinfo.debt = accountobject.getDouble("debt");
                    userinfo.creditline = accountobject.getDouble("creditline");
                      userinfo.repaymenttime = accountobject.getString("repaymenttime");

                    //登陆方式为POS认证，设定POS密码
                    if(1==loginType)
                    {
                    	userinfo.pospwd = password;
                    }
                    
                    // Success is written only after every field has parsed, so a NET_SUCESSED
                    // result always carries a complete Userinfo in obj.
                    retResult.code = NET_SUCESSED;
                    retResult.obj = userinfo;
                } else {
                    // Passes the server's own code and msg through. If the error reply lacks
                    // "msg", getString throws and the result becomes NET_PARSEERROR instead.
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }

    //################################################################################
    //商品分类查询
    //################################################################################
    public static NetReturn netGoodtypeQuery(int memberid, String secret) {
        //变量声明
        NetReturn retResult = new NetReturn();
        // Created before the request and returned as obj on success. An empty result array
        // therefore yields an empty list, never null.
        List<GoodType> goodtypelist = new ArrayList<GoodType>();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_GOODTYPE_QUERY, "1.0");
        
        JSONObject request = new JSONObject();
        // memberid is sent as a JSON string ("12", not 12). Other calls in this class send it as a
        // number, so keep each call's form when editing it.
        request.put("memberid", memberid+"");
        
        params.put("message", request.toString());
        // Signed with the caller's secret, which comes from the login reply.
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                    // result must be an array here. If it is an object or is missing, getJSONArray
                    // throws and the call fails as a parse error.
                    JSONArray jarray = jresult.getJSONArray("result");
                    for(int i=0;i<jarray.size();i++) {
                		// Each element is wrapped again as a JSONObject. A malformed element
                		// aborts the loop and discards the entries already parsed, since obj is
                		// only set after the loop.
                		JSONObject jobject = JSONObject.fromObject(jarray.get(i));
                		
                		GoodType goodtype = new GoodType();
                		goodtype.id = jobject.getInt("id");
                		goodtype.name = jobject.getString("name");
                		// cover must be present on every category, even when the caller does not
                		// use it.
                		goodtype.cover = jobject.getString("cover");
  		                
                		goodtypelist.add(goodtype);
                	}
                    
                    retResult.code = NET_SUCESSED;
                    retResult.obj = goodtypelist;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //商品品牌查询
    //################################################################################
    public static NetReturn netGoodbrandQuery(int memberid, String secret, int cagid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        // Filled in server order and returned whole; nothing is de-duplicated or sorted here.
        List<GoodBrand> goodbrandlist = new ArrayList<GoodBrand>();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_GOODBRAND_QUERY, "1.0");
        
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        request.put("cagid", "");	//商品类型id
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                    // Same rule as the category query: one bad element fails the whole list.
                    JSONArray jarray = jresult.getJSONArray("result");
                    for(int i=0;i<jarray.size();i++) {
                		JSONObject jobject = JSONObject.fromObject(jarray.get(i));
                		
                		// Only id and name are read. Any extra keys in a brand entry are ignored.
                		GoodBrand goodbrand = new GoodBrand();
                		goodbrand.id = jobject.getInt("id");
                		goodbrand.name = jobject.getString("name");
  		                
                		goodbrandlist.add(goodbrand);
                	}
                    
                    retResult.code = NET_SUCESSED;
                    retResult.obj = goodbrandlist;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //商品查询
    //################################################################################
    public static NetReturn netGoodQuery(int memberid, String secret, int cagid, int brandid, int start_index, int page_size, String sort_by, String direction_by) {
        //变量声明
        NetReturn retResult = new NetReturn();
        // The list is returned as obj on success and holds one entry per element of result, in
        // server order.
        List<Good> goodlist = new ArrayList<Good>();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_GOODS_QUERY, "1.0");
        
        // The filter and paging values are all sent as strings. start_index goes out under the key
        // pageNumber and page_size under pageSize. sort_by and direction_by are passed through
        // unchanged.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        request.put("cagid", cagid+"");	//商品类型id
        request.put("brandid", brandid+"");	//商品品牌id
        request.put("pageNumber", start_index+"");			//页码
        request.put("pageSize", page_size+"");			//每页显示结果条数
        request.put("sortType", sort_by);			//排序字段
        request.put("sortDirection", direction_by);		//排序方式
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                    JSONArray jarray = jresult.getJSONArray("result");
                    for(int i=0;i<jarray.size();i++) {
                		JSONObject jobject = JSONObject.fromObject(jarray.get(i));
                		
                		// Every good must carry all the scalar keys below plus nested category and
                		// brand objects. A missing key in any element fails the whole page.
                		Good good = new Good();
                		good.id = jobject.getInt("id");
                		good.name = jobject.getString("name");
                		good.title = jobject.getString("title");
                		good.remark = jobject.getString("remark");
                		
                		good.spec = jobject.getString("spec");
                		good.price = jobject.getDouble("price");
                		good.sale = jobject.getInt("sale");
                		good.cover = jobject.getString("cover");
                		good.undercarriageTime = jobject.getString("undercarriageTime");
                		// originalPrice, promotionPrice, expired and daysRemaining are read only
                		// by this list query. netGoodGet leaves them at Good's defaults.
                		good.originalPrice = jobject.getDouble("originalPrice");
                		good.promotionPrice = jobject.getDouble("promotionPrice");
                		good.expired = jobject.getInt("expired");
                		good.daysRemaining = jobject.getInt("daysRemaining");
                		
                		// category and brand are flattened into id and name fields on Good. Here
                		// brand is an object, whereas the order queries read it as a plain string.
                		JSONObject jcategory = jobject.getJSONObject("category");
                		good.categoryid = jcategory.getInt("id");
                		good.categoryname = jcategory.getString("name");
                		
                		JSONObject jbrand = jobject.getJSONObject("brand");
                		good.brandid = jbrand.getInt("id");
                		good.brandname = jbrand.getString("name");
  		                
                		goodlist.add(good);
                	}
                    
                    retResult.code = NET_SUCESSED;
                    retResult.obj = goodlist;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //商品查询(按商品Id)
    //################################################################################
    public static NetReturn netGoodGet(int memberid, String secret, int goodsid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_GOODS_GET, "1.0");
        
        JSONObject request = new JSONObject();
        // memberid and goodsid are sent as JSON numbers here, not as strings.
        request.put("memberid", memberid);
        request.put("goodsid", goodsid);		//商品ID
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, DEFAULT_KEY));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	// result is a single object for this call, not an array.
                	JSONObject jobject = jresult.getJSONObject("result");
                	
                	Good good = new Good();
                	good.id = jobject.getInt("id");
                	good.name = jobject.getString("name");
                	good.title = jobject.getString("title");
                	good.remark = jobject.getString("remark");
                	
                	good.spec = jobject.getString("spec");
                	good.price = jobject.getDouble("price");
                	good.sale = jobject.getInt("sale");
                	good.cover = jobject.getString("cover");
                	good.undercarriageTime = jobject.getString("undercarriageTime");
                	
                	JSONObject jcategory = jobject.getJSONObject("category");
                	good.categoryid = jcategory.getInt("id");
                	good.categoryname = jcategory.getString("name");
                	
                	JSONObject jbrand = jobject.getJSONObject("brand");
                	good.brandid = jbrand.getInt("id");
                	good.brandname = jbrand.getString("name");
                    
                	// pics is an array of objects, each holding picurl. Only the URL strings are
                	// kept, in server order, and a missing pics key fails the call.
                	JSONArray jpicurls = jobject.getJSONArray("pics");
                	List<String> picurls = new ArrayList<String>();
                	for(int i=0;i<jpicurls.size();i++) {
                		JSONObject jpicurl = JSONObject.fromObject(jpicurls.get(i));
                		picurls.add(jpicurl.getString("picurl"));
                	}
                	// picurlList is assigned only when at least one picture came back. With an
                	// empty pics array it keeps the value Good gives it by default.
                	if(picurls.size()>0) {
                		good.picurlList = picurls;
                	}
                	
                    // obj is a single Good here, whereas netGoodQuery returns a List.
                    retResult.code = NET_SUCESSED;
                    retResult.obj = good;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //订单查询
    //################################################################################
    public static NetReturn netOrderQuery(int memberid, String secret, int status, int paystatus, int deliverstatus, int start_index, int page_size, String sort_by, String direction_by) {
		//变量声明
		NetReturn 		retResult = new NetReturn();
		// The list is returned as obj on success and holds one Order per element of result.
		List<Order> 	orderlist = new ArrayList<Order>();

		//设置参数
		Map<String, String> params = getSysTermParas(ACTION_ORDER_QUERY, "1.0");

		// status, paystatus and deliverstatus are filter values. They are sent as decimal strings
		// along with the paging and sort fields.
		JSONObject request = new JSONObject();
		request.put("memberid", memberid+"");
		request.put("status", status+"");					//订单状态
		request.put("paystatus", paystatus+"");				//付款状态
		request.put("deliverstatus", deliverstatus+"");					//发货状态
		request.put("pageNumber", start_index+"");			//页码
		request.put("pageSize", page_size+"");					//每页显示结果条数
		request.put("sortType", sort_by);					//排序字段
		request.put("sortDirection", direction_by);			//排序方式

		params.put("message", request.toString());
		params.put("sign", APIUtil.sign(params, secret));
		Log.d("login req",params.toString());

		AjaxParams ap = new AjaxParams(params);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(TIME_OUT);
		fh.configRequestExecutionRetryCount(0);//不重试
		Object rc = fh.postSync(API_BASE_URL, ap);

		if (rc == null) {
			retResult.code = NET_ERROR;
			retResult.msg = "网络异常";
		} else {
			try {
				JSONObject jresult = JSONObject.fromObject(rc);
				String retCode = jresult.getString("code");

				if (NET_SUCESSED.equals(retCode)) {
					JSONArray jarray = jresult.getJSONArray("result");
					for(int i=0;i<jarray.size();i++) {
						JSONObject jobject = JSONObject.fromObject(jarray.get(i));

						// Each Order flattens the order header and its first item into one object.
						// The header fields below are all required.
						Order 	  order = new Order();
						order.id = jobject.getInt("id");
						order.orderno = jobject.getString("orderno");
						order.total = jobject.getDouble("total");
						order.amount = jobject.getInt("amount");
						
						order.receiverName = jobject.getString("receiverName");
						order.address = jobject.getString("address");
						order.mobile = jobject.getString("mobile");
						order.createtime = jobject.getString("createtime");
						// sendtime and paytime are read with getString, so both keys must be
						// present even for orders that are not yet sent or paid.
						order.sendtime = jobject.getString("sendtime");
						order.paytime = jobject.getString("paytime");
						order.status = jobject.getInt("status");
						order.paystatus = jobject.getInt("paystatus");
						order.deliverstatus = jobject.getInt("deliverstatus");

						
						// 只取第一个订单项
						JSONArray jarrayItem = jobject.getJSONArray("orderItemList");
						// The loop body ends in break, so only element 0 is read. An empty
						// orderItemList leaves the item and goods fields at Order's defaults, and
						// the order is still added to the list.
						for(int j=0;j<jarrayItem.size();j++) {
							JSONObject jobjectItem = JSONObject.fromObject(jarrayItem.get(j));

							// The item's own id, price and amount are kept separately from the
							// order-level total and amount read above.
							order.ItemId = jobjectItem.getInt("id");
							order.ItemPrice = jobjectItem.getDouble("price");
							order.ItemAmount = jobjectItem.getInt("amount");

							// goods is a nested object. Its brand is read as plain text here, not
							// as an object with id and name.
							JSONObject jobjectGood = jobjectItem.getJSONObject("goods");
							order.GoodId = jobjectGood.getInt("id");
							order.GoodName = jobjectGood.getString("name");
							order.GoodBrand = jobjectGood.getString("brand");
							order.GoodTitle = jobjectGood.getString("title");
							order.GoodCover = jobjectGood.getString("cover");
							
							break;
						}
						
						// Added after the first-item step, so every server order appears in the
						// list whatever its item count.
						orderlist.add(order);
					}

					retResult.code = NET_SUCESSED;
					retResult.obj = orderlist;
				} else {
					retResult.code = retCode;
					retResult.msg = jresult.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = ERROR_MSG_PARSEERROR;
			} catch (Exception e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = e.getMessage();
			}
		}

		//返回
		return retResult;
    }
    
    //################################################################################
    //订单查询(按账单ID)
    //################################################################################
    public static NetReturn netOrderGet(int memberid, String secret, int orderid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ORDER_GET, "1.0");
        
        JSONObject request = new JSONObject();
        // memberid and orderid are sent as JSON numbers, unlike the string form used by
        // netOrderDelete for the same keys.
        request.put("memberid", memberid);
        request.put("orderid", orderid);		//账单ID
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                if (NET_SUCESSED.equals(retCode)) {
                	JSONObject jobject = jresult.getJSONObject("result");

                    // paytime is not read by this call, so it keeps Order's default. The list
                    // query fills it.
                    Order 	  order = new Order();
                	order.id = jobject.getInt("id");
                    order.orderno = jobject.getString("orderno");
                    order.total = jobject.getDouble("total");
                    order.amount = jobject.getInt("amount");
                    order.receiverName = jobject.getString("receiverName");
                    order.address = jobject.getString("address");
                    order.mobile = jobject.getString("mobile");
                    order.createtime = jobject.getString("createtime");
                    order.sendtime = jobject.getString("sendtime");
                    order.status = jobject.getInt("status");
                    order.paystatus = jobject.getInt("paystatus");
                    order.deliverstatus = jobject.getInt("deliverstatus");
                                        
                	// 只取第一个订单项
                	JSONArray jarray = jobject.getJSONArray("orderItemList");
                	// Same first-item rule as netOrderQuery. goods.brand is not read here, so
                	// GoodBrand keeps its default.
                	for(int i=0;i<jarray.size();i++) {
                		JSONObject jitem = JSONObject.fromObject(jarray.get(i));

                		order.ItemId = jitem.getInt("id");
                		order.ItemPrice = jitem.getDouble("price");
                		order.ItemAmount = jitem.getInt("amount");

                		JSONObject jgood = jitem.getJSONObject("goods");
                		order.GoodId = jgood.getInt("id");
                		order.GoodName = jgood.getString("name");
                		order.GoodTitle = jgood.getString("title");
                		order.GoodCover = jgood.getString("cover");
                		
                		break;
                	}				
					
                    // obj is a single Order built from result.
                    retResult.code = NET_SUCESSED;
                    retResult.obj = order;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //订单增加
    //################################################################################
	public static NetReturn netOrderCreate(int memberid, String secret, ArrayList<Order> orderlist) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ODER_CREATE, "1.0");
        
        // The map is built from the caller's list before any try block. A null orderlist therefore
        // throws here and reaches the caller instead of becoming a NetReturn.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        
        // Each Order contributes only GoodId, sent as a string, and ItemAmount, sent as a number.
        // Its other fields are ignored. An empty list sends "items": [].
        JSONArray jarray = new JSONArray();
        for(int i=0;i<orderlist.size();i++) {
        	JSONObject jitem = new JSONObject();
            jitem.put("goodsid", orderlist.get(i).GoodId+"");
            jitem.put("amount", orderlist.get(i).ItemAmount);
            jarray.add(jitem);
        }
        request.put("items", jarray);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	// On success result is an object whose "ids" array lists the ids of the
                	// created orders.
                	JSONObject jobject = jresult.getJSONObject("result");
                	
                	retResult.code = NET_SUCESSED;
                	retResult.msg  = "新增成功！";

                	// The returned Orders carry only id, and all other fields stay at their
                	// defaults. Details need a separate lookup such as netOrderGet.
                	ArrayList<Order> createdOrderlist = new ArrayList<Order>();

                	JSONArray jarrayId = jobject.getJSONArray("ids");
                    for(int j=0;j<jarrayId.size();j++) {
                        Order order = new Order();
                        // The cast needs json-lib to have parsed each id as an Integer. An id that
                        // arrives as a long or a string throws ClassCastException, which the
                        // generic catch turns into NET_PARSEERROR.
                        order.id = (Integer)jarrayId.get(j);
                        createdOrderlist.add(order);
                    }

                    // msg and obj are both set on success: the fixed text and the list of new ids.
                    retResult.obj = createdOrderlist;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //订单修改
    //################################################################################
    public static NetReturn netOrderUpdate(int memberid, String secret, int orderid, int amount) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ORDER_UPDATE, "1.0");
        
        JSONObject request = new JSONObject();
        // All three values are JSON numbers. amount is the new quantity for the order.
        request.put("memberid", memberid);
        request.put("orderid", orderid);
        request.put("amount", amount);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	// On success the server returns the recalculated total and amount for the
                	// order.
                	JSONObject jobject = jresult.getJSONObject("result");
                    
                	// The returned Order combines the orderid argument with the server's total and
                	// amount. Every other field stays at its default, so callers merge it into
                	// their own copy.
                	Order updatedOrder = new Order();
                	updatedOrder.id = orderid;
                	updatedOrder.total = jobject.getDouble("total");
                	updatedOrder.amount = jobject.getInt("amount");
                	
                    retResult.code = NET_SUCESSED;
                    retResult.obj = updatedOrder;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //订单删除
    //################################################################################
    public static NetReturn netOrderDelete(int memberid, String secret, int orderid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ORDER_DELETE, "1.0");
        
        JSONObject request = new JSONObject();
        // Both ids are sent as decimal strings.
        request.put("memberid", memberid+"");
        request.put("orderid", orderid+"");
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");

                // The success reply body is not read. obj stays null, and msg is a fixed text.
                if (NET_SUCESSED.equals(retCode)) {
                	retResult.code = NET_SUCESSED;
                	retResult.msg  = "删除成功！";
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //订单支付
    //################################################################################
    public static NetReturn netOrderPay(int memberid, String secret, ArrayList<Integer> orderlist) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ODER_PAY, "1.0");
        
        // memberid is a string and orderids is the list given. json-lib writes the list as a JSON
        // array, so the ids 3 and 7 go out as "orderids":[3,7].
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        
		request.put("orderids", orderlist);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	// result holds the total, the balance and the paytime of the payment. All
                	// three must be present or the call reports a parse error even though the
                	// server accepted it.
                	JSONObject jobject = jresult.getJSONObject("result");

                    PayFinish finish = new PayFinish();
                	finish.total = jobject.getDouble("total");
                	finish.balance = jobject.getDouble("balance");
                	finish.paytime = jobject.getString("paytime");
                	
                	// A success sets all three of code, msg and obj; obj is the PayFinish.
                	retResult.code = NET_SUCESSED;
                	retResult.msg = "支付成功！";
                	retResult.obj = finish;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //确认收货
    //################################################################################
    public static NetReturn netOrderSignrecv(int memberid, String secret, int orderid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ORDER_SIGNRECV, "1.0");
        
        // Same request shape as netOrderDelete: memberid and orderid as strings.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        request.put("orderid", orderid+"");
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");

                // On success only code and a fixed msg are set and obj stays null, so callers
                // should test code alone.
                if (NET_SUCESSED.equals(retCode)) {
                	retResult.code = NET_SUCESSED;
                	retResult.msg  = "删除成功！";
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }

    //################################################################################
    //代理商账单查询
    //################################################################################
    public static NetReturn netAgencybillQuery(int memberid, String secret, String type, String customerid, int start_index, int page_size, String sort_by, String direction_by) {
		//变量声明
		NetReturn 		retResult = new NetReturn();
		// The list is returned as obj on success, one Agencybill per element of result.
		List<Agencybill> 	agencybilllist = new ArrayList<Agencybill>();

		//设置参数
		Map<String, String> params = getSysTermParas(ACTION_AGENCYBILL_QUERY, "1.0");

		// type and customerid pass through as the caller's strings. memberid and the paging values
		// go out as JSON numbers here.
		JSONObject request = new JSONObject();
		request.put("memberid", memberid);
		request.put("type", type);
		request.put("customerid", customerid);
		request.put("pageNumber", start_index);					//页码
		request.put("pageSize", page_size);						//每页显示结果条数
		request.put("sortType", sort_by);					//排序字段
		request.put("sortDirection", direction_by);			//排序方式

		params.put("message", request.toString());
		params.put("sign", APIUtil.sign(params, secret));
		Log.d("login req",params.toString());

		AjaxParams ap = new AjaxParams(params);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(TIME_OUT);
		fh.configRequestExecutionRetryCount(0);//不重试
		Object rc = fh.postSync(API_BASE_URL, ap);

		if (rc == null) {
			retResult.code = NET_ERROR;
			retResult.msg = "网络异常";
		} else {
			try {
				JSONObject jresult = JSONObject.fromObject(rc);
				String retCode = jresult.getString("code");

				if (NET_SUCESSED.equals(retCode)) {
					JSONArray jarray = jresult.getJSONArray("result");
					for(int i=0;i<jarray.size();i++) {
						JSONObject jobject = JSONObject.fromObject(jarray.get(i));

						// Agencybill.price is filled from the reply key "total", not from a key
						// named price.
						Agencybill agencybill = new Agencybill();
						agencybill.id = jobject.getInt("id");
						agencybill.type = jobject.getInt("type");
						agencybill.price = jobject.getDouble("total");
						agencybill.billtime = jobject.getString("billtime");
						
						// Every bill must embed a customer object with id and name. These are
						// copied into flat fields.
						JSONObject customer = jobject.getJSONObject("customer");
						agencybill.customerId = customer.getInt("id");
						agencybill.customerName = customer.getString("name");
						
						agencybilllist.add(agencybill);
					}

					retResult.code = NET_SUCESSED;
					retResult.obj = agencybilllist;
				} else {
					retResult.code = retCode;
					retResult.msg = jresult.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = ERROR_MSG_PARSEERROR;
			} catch (Exception e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = e.getMessage();
			}
		}

		//返回
		return retResult;
    }
    
    //################################################################################
    //代理商账单修改
    //################################################################################
    public static NetReturn netAgencybillUpdate(int memberid, String secret, String billid, int customerid, String billtime, double approve_total, int approve_type) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_AGENCYBILL_UPDATE, "1.0");
        
        // billid is a string and customerid a number. approve_total is sent under the key price
        // and approve_type under type.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid);
        request.put("billid", billid);
        request.put("customerid", customerid);
        request.put("billtime", billtime);
        request.put("price", approve_total);
        request.put("type", approve_type);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                // The success text is placed in obj, not msg, so msg stays null on success here.
                if (NET_SUCESSED.equals(retCode)) {
                    retResult.code = NET_SUCESSED;
                    retResult.obj = "修改成功！";
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //代理商账单删除
    //################################################################################
    public static NetReturn netAgencybillDelete(int memberid, String secret, int billid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_AGENCYBILL_DELETE, "1.0");
        
        // Both ids are sent as JSON numbers.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid);
        request.put("billid", billid);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                // As in netAgencybillUpdate, the success text is placed in obj and msg is left
                // null.
                if (NET_SUCESSED.equals(retCode)) {
                    retResult.code = NET_SUCESSED;
                    retResult.obj = "删除成功！";
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //客户列表查询
    //################################################################################
    public static NetReturn netAgencycustomerQuery(int memberid, String secret, int start_index, int page_size, String sort_by, String direction_by) {
		//变量声明
		NetReturn 		retResult = new NetReturn();
		// Returned as obj on success, one Customer per result element.
		List<Customer> 	customerlist = new ArrayList<Customer>();

		//设置参数
		Map<String, String> params = getSysTermParas(ACTION_AGENCYCUSTOMER_QUERY, "1.0");

		// memberid and the paging values are JSON numbers. The sort fields pass through as given.
		JSONObject request = new JSONObject();
		request.put("memberid", memberid);
		request.put("pageNumber", start_index);					//页码
		request.put("pageSize", page_size);						//每页显示结果条数
		request.put("sortType", sort_by);					//排序字段
		request.put("sortDirection", direction_by);			//排序方式

		params.put("message", request.toString());
		params.put("sign", APIUtil.sign(params, secret));
		Log.d("login req",params.toString());

		AjaxParams ap = new AjaxParams(params);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(TIME_OUT);
		fh.configRequestExecutionRetryCount(0);//不重试
		Object rc = fh.postSync(API_BASE_URL, ap);

		if (rc == null) {
			retResult.code = NET_ERROR;
			retResult.msg = "网络异常";
		} else {
			try {
				JSONObject jresult = JSONObject.fromObject(rc);
				String retCode = jresult.getString("code");

				if (NET_SUCESSED.equals(retCode)) {
					JSONArray jarray = jresult.getJSONArray("result");
					for(int i=0;i<jarray.size();i++) {
						JSONObject jobject = JSONObject.fromObject(jarray.get(i));

						// Only id and name are taken from each customer entry.
						Customer customer = new Customer();
						customer.id = jobject.getInt("id");
						customer.name = jobject.getString("name");
		                  
						customerlist.add(customer);
					}

					retResult.code = NET_SUCESSED;
					retResult.obj = customerlist;
				} else {
					retResult.code = retCode;
					retResult.msg = jresult.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = ERROR_MSG_PARSEERROR;
			} catch (Exception e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = e.getMessage();
			}
		}

		//返回
		return retResult;
    }
    
    //################################################################################
    //账户记录查询
    //################################################################################
    public static NetReturn netAccountrecordQuery(int memberid, String secret, int start_index, int page_size, String sort_by, String direction_by) {
		//变量声明
		NetReturn 		retResult = new NetReturn();
		// Returned as obj on success, one AccountRecord per result element.
		List<AccountRecord> 	recordlist = new ArrayList<AccountRecord>();

		//设置参数
		Map<String, String> params = getSysTermParas(ACTION_ACCOUNTRECORD_QUERY, "1.0");

		// Same paging and sort shape as the customer query, with the numbers sent as numbers.
		JSONObject request = new JSONObject();
		request.put("memberid", memberid);
		request.put("pageNumber", start_index);					//页码
		request.put("pageSize", page_size);						//每页显示结果条数
		request.put("sortType", sort_by);					//排序字段
		request.put("sortDirection", direction_by);			//排序方式

		params.put("message", request.toString());
		params.put("sign", APIUtil.sign(params, secret));
		Log.d("login req",params.toString());

		AjaxParams ap = new AjaxParams(params);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(TIME_OUT);
		fh.configRequestExecutionRetryCount(0);//不重试
		Object rc = fh.postSync(API_BASE_URL, ap);

		if (rc == null) {
			retResult.code = NET_ERROR;
			retResult.msg = "网络异常";
		} else {
			try {
				JSONObject jresult = JSONObject.fromObject(rc);
				String retCode = jresult.getString("code");

				if (NET_SUCESSED.equals(retCode)) {
					JSONArray jarray = jresult.getJSONArray("result");
					for(int i=0;i<jarray.size();i++) {
						JSONObject jobject = JSONObject.fromObject(jarray.get(i));

						// Every record must carry a numeric orderid and accountid. A record
						// without them fails the whole page.
						AccountRecord record = new AccountRecord();
						record.id = jobject.getInt("id");
						record.money = jobject.getDouble("money");
						record.type = jobject.getInt("type");
						record.orderid = jobject.getInt("orderid");
						record.accountid = jobject.getInt("accountid");
						
						recordlist.add(record);
					}

					retResult.code = NET_SUCESSED;
					retResult.obj = recordlist;
				} else {
					retResult.code = retCode;
					retResult.msg = jresult.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = ERROR_MSG_PARSEERROR;
			} catch (Exception e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = e.getMessage();
			}
		}

		//返回
		return retResult;
    }
    
    //################################################################################
    //我的账户
    //################################################################################
    public static NetReturn netAccountGet(int memberid, String secret) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_ACCOUNT_GET, "1.0");
        
        JSONObject request = new JSONObject();
        // Only memberid is sent, as a string.
        request.put("memberid", memberid+"");
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	JSONObject jobject = jresult.getJSONObject("result");
                	
                	// The keys are the same as the account object in the login reply, so this call
                	// can refresh balance, debt, credit line and repayment time after login. Note
                	// that the id goes into accountid.
                	Wonongbao info = new Wonongbao();
                	info.accountid = jobject.getInt("id");
                	info.balance = jobject.getDouble("balance");
                	info.debt = jobject.getDouble("debt");
                	info.creditline = jobject.getDouble("creditline");
                	info.repaymenttime = jobject.getString("repaymenttime");
                	
                	// A success sets code and obj but no msg.
                	retResult.code = NET_SUCESSED;
                    retResult.obj = info;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //农户红包列表创建
    //################################################################################
	public static NetReturn netLuckymonneyrecordCreate(int memberid, String secret, ArrayList<String> labelnolist) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_LUCKYMONEYRECORD_CREATE, "1.0");
        
        // memberid is a string. labelnos is the caller's list, written by json-lib as a JSON array
        // of strings.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        
        request.put("labelnos", labelnolist);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	// result is an array. Each entry carries money, labelno, msg and status, and
                	// the code does not match entries to the labels sent.
                	JSONArray jarray = jresult.getJSONArray("result");

                	ArrayList<Luckymonney> luckymonneylist = new ArrayList<Luckymonney>();
                	for(int i=0;i<jarray.size();i++) {

                		// Entries are kept in server order. id and createtime are not read here,
                		// unlike in netLuckymonneyrecordQuery.
                		Luckymonney luckymonney = new Luckymonney();
                		
                		JSONObject jobject = JSONObject.fromObject(jarray.get(i));
                		luckymonney.money = jobject.getDouble("money");
                		luckymonney.labelno = jobject.getString("labelno");
                		luckymonney.msg = jobject.getString("msg");
                		luckymonney.status = jobject.getInt("status");
                		
                		luckymonneylist.add(luckymonney);
                		// Logs each amount as it is parsed.
                		Log.i("login req",luckymonney.money+"");
                	}
                	
                	// A success sets a fixed msg and a list in obj, even when the array is empty.
                	retResult.code = NET_SUCESSED;
                	retResult.msg = "抢红包成功！";
                    retResult.obj = luckymonneylist;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }
    
    //################################################################################
    //农户红包列表查询
    //################################################################################
    public static NetReturn netLuckymonneyrecordQuery(int memberid, String secret, int start_index, int page_size, String sort_by, String direction_by) {
		//变量声明
		NetReturn 		retResult = new NetReturn();

		//设置参数
		Map<String, String> params = getSysTermParas(ACTION_LUCKYMONEYRECORD_SEARCH, "1.0");

		// Paging and sort fields as in the other list queries, with the numbers sent as strings.
		JSONObject request = new JSONObject();
		request.put("memberid", memberid+"");
		request.put("pageNumber", start_index+"");					//页码
		request.put("pageSize", page_size+"");						//每页显示结果条数
		request.put("sortType", sort_by);					//排序字段
		request.put("sortDirection", direction_by);			//排序方式

		params.put("message", request.toString());
		params.put("sign", APIUtil.sign(params, secret));
		Log.d("login req",params.toString());

		AjaxParams ap = new AjaxParams(params);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(TIME_OUT);
		fh.configRequestExecutionRetryCount(0);//不重试
		Object rc = fh.postSync(API_BASE_URL, ap);

		if (rc == null) {
			retResult.code = NET_ERROR;
			retResult.msg = "网络异常";
		} else {
			try {
				JSONObject jresult = JSONObject.fromObject(rc);
				String retCode = jresult.getString("code");

				if (NET_SUCESSED.equals(retCode)) {

					// result is an object, not an array. It holds a "total" figure and the page of
					// rows under "datalist".
					LuckmoneryList list = new LuckmoneryList();
					
					JSONObject jobject = jresult.getJSONObject("result");
					// total is stored in totalPrice and is read separately from the rows.
					list.totalPrice = jobject.getDouble("total");

		        	ArrayList<Luckymonney> luckymonneylist = new ArrayList<Luckymonney>();
		        	JSONArray jarray = jobject.getJSONArray("datalist");
		        	
					for(int i=0;i<jarray.size();i++) {
						Luckymonney luckymonney = new Luckymonney();

		        		// Each row needs id, labelno, money and createtime.
		        		JSONObject jcontent = JSONObject.fromObject(jarray.get(i));
		        		luckymonney.id = jcontent.getInt("id");
		        		luckymonney.labelno = jcontent.getString("labelno");
		        		luckymonney.money = jcontent.getDouble("money");
		        		luckymonney.createtime = jcontent.getString("createtime");
		        		
		        		luckymonneylist.add(luckymonney);
		        	}

		        	list.list = luckymonneylist;
		        	
					retResult.code = NET_SUCESSED;
					// On success msg is taken from the server, unlike netLuckymonneyrecordCreate,
					// which uses a fixed text.
					retResult.msg = jresult.getString("msg");
		            retResult.obj = list;
		            
				} else {
					retResult.code = retCode;
					retResult.msg = jresult.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = ERROR_MSG_PARSEERROR;
			} catch (Exception e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = e.getMessage();
			}
		}

		//返回
		return retResult;
    }
    
    //################################################################################
    //获取登录验证码
    //################################################################################
    public static NetReturn netGetVerificationCode(String username) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_VERIFYCODE, "1.0");
        
        // Only username is sent, signed with DEFAULT_KEY because the member is not logged in yet.
        JSONObject request = new JSONObject();
        request.put("username", username);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, DEFAULT_KEY));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                // Both branches copy the server's msg and neither sets obj, so only code tells
                // success from failure.
                if (NET_SUCESSED.equals(retCode)) {
                	retResult.code = NET_SUCESSED;
                    retResult.msg = jresult.getString("msg");
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }

    //################################################################################
    //广告搜索
    //################################################################################
    public static NetReturn netAdSearch(int memberid, String secret) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        List<CarouselPicture> list = new ArrayList<CarouselPicture>();
        // The list is created before the request, so a success with no ads returns an empty list
        // in obj.
        Map<String, String> params = getSysTermParas(ACTION_ADSEARCH, "1.0");
        
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	JSONArray jarray = jresult.getJSONArray("result");
                	
                	for(int i=0;i<jarray.size();i++) {
                		CarouselPicture carouselPicture = new CarouselPicture();
                		
                		JSONObject jobject = JSONObject.fromObject(jarray.get(i));
                		// sortno is stored on each picture, but the list keeps server order. Any
                		// ordering by sortno is left to the caller.
                		carouselPicture.sortno = jobject.getInt("sortno");
                		carouselPicture.picurl = jobject.getString("picurl");
                		carouselPicture.linkurl = jobject.getString("linkurl");
                		
                		list.add(carouselPicture);
                    }
                    
                	retResult.code = NET_SUCESSED;
                	retResult.msg = jresult.getString("msg");
                	retResult.obj = list;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }

    //################################################################################
    //物流查询
    //################################################################################
    public static NetReturn netorderHistorySearch(int memberid, String secret, int orderid) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        List<LogisticsInfo> list = new ArrayList<LogisticsInfo>();
        // On success obj is this list of status entries for the given order.
        Map<String, String> params = getSysTermParas(ACTION_ORDERHISTORY_SEARCH, "1.0");
        
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        // Both ids are sent as decimal strings.
        request.put("orderid", orderid+"");
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        Log.d("login req",params.toString());
        
        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);

        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                
                if (NET_SUCESSED.equals(retCode)) {
                	JSONArray jarray = jresult.getJSONArray("result");
                	
                	for(int i=0;i<jarray.size();i++) {
                		LogisticsInfo logisticsInfo = new LogisticsInfo();
                		
                		JSONObject jobject = JSONObject.fromObject(jarray.get(i));
                		// status is text in this reply, unlike the integer order status fields.
                		logisticsInfo.createtime = jobject.getString("createtime");
                		logisticsInfo.status = jobject.getString("status");
                		
                		list.add(logisticsInfo);
                    }
                    
                	retResult.code = NET_SUCESSED;
                	retResult.msg = jresult.getString("msg");
                	retResult.obj = list;
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }

        //返回
        return retResult;
    }

    //################################################################################
    //重置登录密码
    //################################################################################
    /*
        "memberid":"",
        "oldPassword":"",
        "newPassword":"", */
    public static NetReturn netresetPassword(int memberid, String secret,String oldPassword, String newPassword) {
        //变量声明
        NetReturn retResult = new NetReturn();
        
        //设置参数
        Map<String, String> params = getSysTermParas(ACTION_RESETPASSWORD, "1.0");
        
        // Both passwords are sent in the payload, and the request is signed with the member
        // secret.
        JSONObject request = new JSONObject();
        request.put("memberid", memberid+"");
        request.put("oldPassword", oldPassword);
        request.put("newPassword", newPassword);
        
        params.put("message", request.toString());
        params.put("sign", APIUtil.sign(params, secret));
        // Only the method name is logged, so the passwords in "message" stay out of the log.
        Log.d("login req",params.get("method"));

        AjaxParams ap = new AjaxParams(params);
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(TIME_OUT);
        fh.configRequestExecutionRetryCount(0);//不重试
        Object rc = fh.postSync(API_BASE_URL, ap);
        
        if (rc == null) {
            retResult.code = NET_ERROR;
            retResult.msg = "网络异常";
        } else {
            try {
                JSONObject jresult = JSONObject.fromObject(rc);
                String retCode = jresult.getString("code");
                // Both branches store the server's code and msg and neither sets obj. Callers
                // decide by comparing code with NET_SUCESSED.
                if (NET_SUCESSED.equals(retCode)) {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                } else {
                    retResult.code = retCode;
                    retResult.msg = jresult.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = ERROR_MSG_PARSEERROR;
            } catch (Exception e) {
                e.printStackTrace();
                retResult.code = NET_PARSEERROR;
                retResult.msg = e.getMessage();
            }
        }
        return retResult;
    }
    
//订单统计
    //################################################################################
    public static NetReturn netOrderrecordQuery(int memberid, String secret,
			int year,int month) {
		//变量声明
		NetReturn retResult = new NetReturn();
		//设置参数
		Map<String, String> params = getSysTermParas(ACTION_ORDERLIST_SEARCH,"1.0");
		// year and month are sent as decimal strings, so month 3 becomes "3" with no zero padding.
		JSONObject request = new JSONObject();
		request.put("memberid", memberid + "");
		request.put("year", year + "");
		request.put("month", month + "");
		params.put("message", request.toString());
		params.put("sign", APIUtil.sign(params, secret));
		Log.d("netOrderrecordQuery req", params.toString());
		AjaxParams ap = new AjaxParams(params);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(TIME_OUT);
		fh.configRequestExecutionRetryCount(0);// 不重试
		Object rc = fh.postSync(API_BASE_URL, ap);
		if (rc == null) {
			retResult.code = NET_ERROR;
			retResult.msg = "网络异常";
		} else {
			// Logs the raw reply before parsing.
			Log.d("netOrderrecordQuery return", rc.toString()+"!!!!!");
			try {
				JSONObject jresult = JSONObject.fromObject(rc);
				String retCode = jresult.getString("code");
				if (NET_SUCESSED.equals(retCode)) {
					JSONObject jobject = jresult.getJSONObject("result");
					OrderRecordList orderList = new OrderRecordList();
					// datalist holds the per-item rows. Each row needs id, price, name and number.
					JSONArray jarray = jobject.getJSONArray("datalist");
					ArrayList<OrderSort> sort=new ArrayList<OrderSort>();
					for (int i = 0; i < jarray.size(); i++) {
						OrderSort orderSort=new OrderSort();
						JSONObject jsonObject = JSONObject.fromObject(jarray.get(i));
						orderSort.id=jsonObject.getInt("id");
						orderSort.price=jsonObject.getDouble("price");
						orderSort.name=jsonObject.getString("name");
						orderSort.number=jsonObject.getInt("number");
						sort.add(orderSort);
					}
					orderList.list=sort;
					// The key is read exactly as "totalPirce", so it has to match the server's
					// spelling.
					orderList.totalPirce=jobject.getDouble("totalPirce");
					orderList.totalNumber=jobject.getInt("totalNumber");

					// retCode equals NET_SUCESSED on this branch, so the stored code is the same
					// as in the other methods.
					retResult.code =retCode;
					retResult.msg=jresult.getString("msg");
					retResult.obj=orderList;
					
				}else {
					retResult.code = retCode;
					retResult.msg = jresult.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = ERROR_MSG_PARSEERROR;
			} catch (Exception e) {
				e.printStackTrace();
				retResult.code = NET_PARSEERROR;
				retResult.msg = e.getMessage();
			}
		}
		// 返回
		return retResult;
	}
    
//我农币统计
	//################################################################################
	public static NetReturn netWNbQuery(int memberid, String secret,
				int year,int month) {
			//变量声明
			NetReturn retResult = new NetReturn();
			//设置参数
			Map<String, String> params = getSysTermParas(ACTION_WNB_QUERY,"1.0");
			// Same request shape as netOrderrecordQuery: memberid, year and month, all as strings.
			JSONObject request = new JSONObject();
			request.put("memberid", memberid + "");
			request.put("year", year + "");
			request.put("month", month + "");
			params.put("message", request.toString());
			params.put("sign", APIUtil.sign(params, secret));
			Log.d("netWNbQuery req", params.toString());
			AjaxParams ap = new AjaxParams(params);
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(TIME_OUT);
			fh.configRequestExecutionRetryCount(0);// 不重试
			Object rc = fh.postSync(API_BASE_URL, ap);
			if (rc == null) {
				retResult.code = NET_ERROR;
				retResult.msg = "网络异常";
			} else {
				// Logs the raw reply.
				Log.d("netWNbQuery req", rc.toString()+"!!!!!!!!!!!!!!!!!!!!!!");
				try {
					JSONObject jresult = JSONObject.fromObject(rc);
					String retCode = jresult.getString("code");
					if (NET_SUCESSED.equals(retCode)) {
						JSONObject jobject = jresult.getJSONObject("result");
						// All seven figures are required numbers. If one is absent, getDouble
						// throws and the whole summary becomes a parse error.
						WNBInfo wnb =new WNBInfo();
						wnb.balance=jobject.getDouble("balance");
						wnb.monthExpend=jobject.getDouble("monthExpend");
						wnb.monthRecharge=jobject.getDouble("monthRecharge");
						wnb.totalExpend=jobject.getDouble("totalExpend");
						wnb.totalRecharge=jobject.getDouble("totalRecharge");
						wnb.totalRedpackge=jobject.getDouble("totalRedpackge");
						wnb.credit=jobject.getDouble("credit");
					// A success sets code, the server's msg and the WNBInfo in obj.
					retResult.code = retCode;
					retResult.msg=jresult.getString("msg");
					retResult.obj = wnb;
					} else {
						retResult.code = retCode;
						retResult.msg = jresult.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					retResult.code = NET_PARSEERROR;
					retResult.msg = ERROR_MSG_PARSEERROR;
				} catch (Exception e) {
					e.printStackTrace();
					retResult.code = NET_PARSEERROR;
					retResult.msg = e.getMessage();
				}
			}
			// 返回
			return retResult;
		}
	 
	//我农币listQuery
		//################################################################################
		public static NetReturn netWNblistQuery(int memberid, String secret,
					int year,int month,int type,int id, int pageSize,String direction) {
				//变量声明
				NetReturn retResult = new NetReturn();
				//设置参数
				Map<String, String> params = getSysTermParas(ACTION_WNBLIST_QUERY,"1.0");
				// type, id and pageSize are sent as decimal strings, and direction is sent as
				// given.
				JSONObject request = new JSONObject();
				request.put("memberid", memberid + "");
				request.put("year", year + "");
				request.put("month", month + "");
				request.put("type", type + "");
				request.put("id", id + "");
				request.put("pageSize",pageSize+"");
				request.put("direction", direction);
				params.put("message", request.toString());
				params.put("sign", APIUtil.sign(params, secret));
				Log.d("login req", params.toString());
				AjaxParams ap = new AjaxParams(params);
				FinalHttp fh = new FinalHttp();
				fh.configTimeout(TIME_OUT);
				fh.configRequestExecutionRetryCount(0);// 不重试
				Object rc = fh.postSync(API_BASE_URL, ap);
				if (rc == null) {
					retResult.code = NET_ERROR;
					retResult.msg = "网络异常";
				} else {
					Log.d("netWNblistQuery return", rc.toString());
					try {
						JSONObject jresult = JSONObject.fromObject(rc);
						String retCode = jresult.getString("code");
						if (NET_SUCESSED.equals(retCode)) {
							// The reply combines month totals with a page of entries under voList.
							WNBList wnblist =new WNBList();//总类
							JSONObject jobject = jresult.getJSONObject("result");
							wnblist.monthMoney=jobject.getDouble("monthMoney");
							wnblist.monthAmount=jobject.getInt("monthAmount");
							List<WnbListItem> list=new ArrayList<WnbListItem>();
							// Each voList entry needs id, time, money and action, and entries are
							// kept in server order.
							JSONArray jarray = jobject.getJSONArray("voList");
							for (int i = 0; i < jarray.size(); i++) {
							WnbListItem item=new WnbListItem();
							JSONObject jsonObject = JSONObject.fromObject(jarray.get(i));
							item.id=jsonObject.getInt("id");
							item.time=jsonObject.getString("time");
							item.money=jsonObject.getDouble("money");
							item.action=jsonObject.getString("action");
							list.add(item);
							}
							wnblist.voList=list;
						retResult.code = retCode;
						retResult.msg=jresult.getString("msg");
						// obj is the WNBList, holding both totals and the entry list.
						retResult.obj = wnblist;
						} else {
							retResult.code = retCode;
							retResult.msg = jresult.getString("msg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						retResult.code = NET_PARSEERROR;
						retResult.msg = ERROR_MSG_PARSEERROR;
					} catch (Exception e) {
						e.printStackTrace();
						retResult.code = NET_PARSEERROR;
						retResult.msg = e.getMessage();
					}
				}
				// 返回
				return retResult;
			}
    
    
    //################################################################################
    //内部函数
    //################################################################################
    private static Map<String, String> getSysTermParas(String method, String apiversion) {
        // Precondition: a JsonHead must already be stored in the application under
        // Const.LXCY_JSON_HEAD. If it is missing, head is null and the next line throws a
        // NullPointerException. Callers build these parameters outside their try blocks, so that
        // exception reaches the caller uncaught.
        JsonHead head = (JsonHead)LXCYApplication.getInstance().get(Const.LXCY_JSON_HEAD);
        String imsi    = head.imsi;
        String model   = head.model;
        String osname  = head.osName;
        String osversion = head.osVersion;

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        // Each request gets a fresh timestamp from the current clock, formatted by
        // Const.DateFormat.
        params.put("timestamp", Const.DateFormat.format(new Date(System.currentTimeMillis())));
        params.put("format", DEFAULT_FORMAT);
        params.put("v", apiversion);
        // location is copied as is. HashMap accepts a null value, so a missing location is not
        // rejected here.
        params.put("location", head.location);
        // Joins four device fields with commas, for example "abc,M1,Android,9". String
        // concatenation turns a null field into the text "null".
        params.put("device", imsi + "," + model + "," + osname + "," + osversion);
        params.put("corpid", DEFAULT_CORPID);
        
        // A new map is returned on each call. Callers add "message" and "sign" to it, so no map is
        // shared between requests.
        return params;
    }
}
