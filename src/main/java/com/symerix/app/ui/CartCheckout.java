/*
 * Collects a delivery name, region, street address, phone and payment method, validates them, then
 * submits an order and starts payment for it. onCreate fills the form from the logged-in user and
 * builds a three-level province/city/district picker dialog whose spinners cascade through shared
 * lists and the province, city and district fields. Pressing next runs the check methods in turn
 * and calls submitOrder. Its worker thread posts the result to a UI-thread Handler that chains
 * into payOrder and then, for in-app payment, into alipayOperate. The single loadingPd progress
 * dialog is opened at submission and handed along that chain, with each step dismissing or
 * replacing it.
 */
package com.symerix.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.CitySpinnerAdapter;
import com.symerix.app.adapter.DistrictSpinnerAdapter;
import com.symerix.app.adapter.ProvinceSpinnerAdapter;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.alipay.MobileSecurePayHelper;
import com.symerix.app.alipay.MobileSecurePayer;
import com.symerix.app.alipay.ResultChecker;
import com.symerix.app.bean.City;
import com.symerix.app.bean.District;
import com.symerix.app.bean.Province;
import com.symerix.app.keep.DistrictDataBase;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;
import com.symerix.server.bean.OrderPay;
import com.symerix.server.bean.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartCheckout extends BaseActivity{
    private AppContext appContext;
    private User user;
    private InputMethodManager imm;
    private View districtDialogView;
    /**
     * Built once in initDistrictDialog and reused on every show, so the spinners keep their last
     * selection between openings.
     */
    private AlertDialog districtDialog;
    private Spinner provinceSp, citySp, districtSp;
    private CitySpinnerAdapter csAdapter;
    private DistrictSpinnerAdapter dsAdapter;
    private List<Province> provinceList;
    private List<City> cityList = new ArrayList<City>();
    private List<District> districtList = new ArrayList<District>();
    /**
     * Mirror the three spinners' current selections; the dialog's confirm button reads them, so
     * every spinner listener must keep them in step with what is displayed.
     */
    private Province province;
    private City city;
    private District district;
    private Button districtBtn;
    private EditText nameEdt;
    private EditText addEdt;
    private EditText phoneEdt;
    private Button promoBtn;
    private RadioButton appPay, webPay;
    private RadioGroup payTypeGroup;
    private String name = "";
    /**
     * Region code sent with the order: the district id when the chosen city has districts,
     * otherwise the city id, or the user's saved code if the picker is never confirmed.
     */
    private String city_code = "";
    private String address = "";
    private String phone = "";
    /**
     * Payment mode sent to both submitOrder and payOrder; it starts as "6", the webPay value, and
     * the radio listener switches it between "5" for appPay and "6" for webPay.
     */
    private String payType = "6";
    private String prome = "";
    /**
     * Shared progress dialog: opened by submitOrder, closed by whichever handler ends the chain,
     * and swapped for a "paying" dialog by alipayOperate.
     */
    private ProgressDialog loadingPd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_checkout);
        appContext = (AppContext)getApplication();
        user = appContext.getLoginInfo();
        imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        initNavBarView();
        initDistrictDialog();
        initView();

    }

    private void initNavBarView() {
        Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
        navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
        navBarLeftItem.setText("");
        navBarLeftItem.setOnClickListener(UIHelper.finish(this));
        TextView navBarTitle = (TextView) findViewById(R.id.navigationbar_title);
        navBarTitle.setText(R.string.cart_check);
        Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
        navBarRightItem.setVisibility(View.GONE);
    }
    
    private void initView(){
        nameEdt = (EditText)findViewById(R.id.name);
        nameEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the editor action on the name field hides the keyboard and opens the
                // region picker; returning false lets the field still run its default handling.
                imm.hideSoftInputFromWindow(nameEdt.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                showDistrictDialog();
                return false;
            }
        });
        if(!StringUtils.isEmpty(user.add_name)){
            nameEdt.setText(user.add_name);
        }
        districtBtn = (Button)findViewById(R.id.province);
        districtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(districtBtn.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                showDistrictDialog();
            }
        });
        // A saved city_code prefills both the code that will be submitted and the button label, so
        // the user can submit without opening the picker; checkProvice only tests this label text.
        if(!StringUtils.isEmpty(user.city_code)){
            city_code = user.city_code;
            districtBtn.setText(user.province+user.city+user.district);
        }
        addEdt = (EditText)findViewById(R.id.address);
        if(!StringUtils.isEmpty(user.add_address)){
            addEdt.setText(user.add_address);
        }
        phoneEdt = (EditText)findViewById(R.id.phone);
        if(!StringUtils.isEmpty(user.add_phone)){
            phoneEdt.setText(user.add_phone);
        }
        payTypeGroup = (RadioGroup)findViewById(R.id.alipay);
        appPay = (RadioButton)findViewById(R.id.paytype2);
        webPay = (RadioButton)findViewById(R.id.paytype1);
        // Checked ids other than the two known buttons leave payType unchanged.
        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == appPay.getId()){
                    payType = "5";
                }else if(checkedId == webPay.getId()){
                    payType = "6";
                }
            }
        });
        promoBtn = (Button)findViewById(R.id.promo);
        promoBtn.setVisibility(View.GONE);
        TextView goods_price = (TextView)findViewById(R.id.goods_price);
        String goods = getIntent().getStringExtra("goods_price");
        goods_price.setText("金额:"+goods);
        TextView express_price = (TextView)findViewById(R.id.express_price);
        String express = getIntent().getStringExtra("express_price");
        express_price.setText("运费:"+express);
        TextView total_price = (TextView)findViewById(R.id.total_price);
        // Both price extras are parsed with Double.valueOf and summed, e.g. "12.5" and "10"
        // display "22.5"; a missing or non-numeric extra makes this throw during onCreate.
        total_price.setText(String.valueOf(Double.valueOf(goods)+Double.valueOf(express)));
        Button nextBtn = (Button)findViewById(R.id.next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are filled here because submitOrder's worker thread reads name,
                // address and phone from them, not from the views.
                name = nameEdt.getText().toString();
                address = addEdt.getText().toString();
                phone = phoneEdt.getText().toString();
                // This local is the region button's label text and shadows the Province field of
                // the same name.
                String province = districtBtn.getText().toString();
                // Checks run in form order and stop at the first failure, so the user sees one
                // toast naming the earliest bad field.
                if(!checkName(name)){
                    return;
                }
                if(!checkProvice(province)){
                    return;
                }
                if(!checkAddress(address)){
                    return;
                }
                if(!checkPhone(phone)){
                    return;
                }
                if(!checkPayType(payType)){
                    return;
                }
                submitOrder();
            }
        });
    }
    
    /**
     * Empty or one-character input gets the "at least two characters" prompt before
     * StringUtils.isChineseName is consulted.
     */
    private boolean checkName(String name){
        if(StringUtils.isEmpty(name) || name.length() < 2){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请输入至少两个中文的姓名",
                    Toast.LENGTH_SHORT);
            return false;
        }else if(!StringUtils.isChineseName(name)){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请输入有效的中文姓名",
                    Toast.LENGTH_SHORT);
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Passes for any non-empty label; city_code itself is not examined.
     */
    private boolean checkProvice(String proArea){
        if(StringUtils.isEmpty(proArea)){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请选择省份/城市",
                    Toast.LENGTH_SHORT);
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Same two-stage shape as checkName: empty or shorter than two characters first, then
     * StringUtils.isAddress.
     */
    private boolean checkAddress(String address){
        if(StringUtils.isEmpty(address) || address.length() < 2){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请输入地址",
                    Toast.LENGTH_SHORT);
            return false;
        }else if(!StringUtils.isAddress(address)){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请输入有效的中文地址",
                    Toast.LENGTH_SHORT);
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Empty input gets its own prompt; anything else must pass StringUtils.isMobileNO.
     */
    private boolean checkPhone(String phone){
        if(StringUtils.isEmpty(phone)){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请输入手机号码",
                    Toast.LENGTH_SHORT);
            return false;
        }else if(!StringUtils.isMobileNO(phone)){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请输入有效的手机号码",
                    Toast.LENGTH_SHORT);
            return false;
        }else{
            return true;
        }
    }
    
    private boolean checkPayType(String payType){
        if(StringUtils.isEmpty(payType)){
            UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, "请选择支付方式",
                    Toast.LENGTH_SHORT);
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Spinner setup order matters: the city spinner seeds from provinceList, the district spinner
     * from cityList, and the province listener uses csAdapter and dsAdapter, so province, then
     * city, then district.
     */
    private void initDistrictDialog(){
        districtDialogView = LayoutInflater.from(this).inflate(R.layout.district_dialog, null);
        provinceSp = (Spinner)districtDialogView.findViewById(R.id.provinces);
        initProvinceSpinner();
        citySp = (Spinner)districtDialogView.findViewById(R.id.citys);
        initCitySpinner();
        districtSp = (Spinner)districtDialogView.findViewById(R.id.districts);
        initDistrictSpinner();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择所在区域");
        builder.setView(districtDialogView);
        // The empty handler just closes the dialog, leaving the previous label and city_code in
        // place.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A hidden district spinner means the city has no districts
                if(districtSp.getVisibility() == View.INVISIBLE){
                    // The label and code come from the fields the spinner listeners maintain; e.g.
                    // with no districts shown, city_code becomes city.city_id and the label omits
                    // the district name.
                    districtBtn.setText(province.province_name+city.city_name);
                    city_code = city.city_id;
                }else{
                    districtBtn.setText(province.province_name+city.city_name+district.district_name);
                    city_code = district.district_id;
                }
            }
        });
        districtDialog = builder.create();
    }
    
    private void showDistrictDialog(){
        districtDialog.show();
    }
    
    private void initProvinceSpinner(){
        provinceList = DistrictDataBase.getProvinces(this);
        // Seeds the current province with the first entry so the confirm button has a value before
        // any selection event.
        province = provinceList.get(0);
        ProvinceSpinnerAdapter psAdapter = new ProvinceSpinnerAdapter(this, provinceList);
        provinceSp.setAdapter(psAdapter);
        provinceSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                province = provinceList.get(position);
                // On a province change, the city and district lists are cleared and refilled in
                // place, keeping the list objects passed to the adapters, and the first city and
                // its districts become the current choices.
                cityList.clear();
                cityList.addAll(DistrictDataBase.getCities(CartCheckout.this, province.province_id));
                city = cityList.get(0);
                csAdapter.notifyDataSetChanged();
                districtList.clear();
                districtList.addAll(DistrictDataBase.getDistricts(CartCheckout.this, cityList.get(0).city_id));
                // An empty district list hides the spinner with INVISIBLE; the confirm button
                // reads this visibility to decide whether district applies.
                if(districtList.isEmpty()){
                    districtSp.setVisibility(View.INVISIBLE);
                }else{
                    districtSp.setVisibility(View.VISIBLE);
                    district = districtList.get(0);
                }
                dsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initCitySpinner(){
        // Replaces the field's initial empty list with the database result; after this, the city
        // and district lists are changed only with clear and addAll.
        cityList = DistrictDataBase.getCities(CartCheckout.this, provinceList.get(0).province_id);
        city = cityList.get(0);
        csAdapter = new CitySpinnerAdapter(this, cityList);
        citySp.setAdapter(csAdapter);
        citySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A city change refreshes just the district level; the current province is
                // untouched.
                city = cityList.get(position);
                districtList.clear();
                districtList.addAll(DistrictDataBase.getDistricts(CartCheckout.this, city.city_id));
                if(districtList.isEmpty()){
                    districtSp.setVisibility(View.INVISIBLE);
                }else{
                    districtSp.setVisibility(View.VISIBLE);
                    district = districtList.get(0);
                }
                dsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initDistrictSpinner(){
        // Seeds the districts of the first city of the first province, matching the initial
        // spinner positions.
        districtList = DistrictDataBase.getDistricts(CartCheckout.this, cityList.get(0).city_id);
        district = districtList.get(0);
        dsAdapter = new DistrictSpinnerAdapter(this, districtList);
        districtSp.setAdapter(dsAdapter);
        districtSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                district = districtList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    
    private void submitOrder(){
        // The network call runs on a worker thread; submitHandler is created here on the UI
        // thread, so its handleMessage runs there and may touch views.
        loadingPd = BaseHelper.showProgress(CartCheckout.this, null, "正在提交订单", false, true);
        final Handler submitHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Map<String, String> res = (Map<String, String>) msg.obj;
                    // Only a "code" of "1" proceeds: the progress dialog stays open and passes to
                    // payOrder, while any other code closes it and toasts the server's "message".
                    if(res.get("code").equals("1")){
                        payOrder(res.get("id"), payType);
                    }else{
                        BaseHelper.dismissProgress(loadingPd);
                        UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, res.get("message"),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    BaseHelper.dismissProgress(loadingPd);
                    ((AppException) msg.obj).makeToast(CartCheckout.this);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, String> result = 
                            APIClient.submitOrder(name,city_code,address,phone,payType,"", "", "", "", "", "");
                    msg.what = 1;
                    msg.obj = result;
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = AppException.wrap(e);
                }
                submitHandler.sendMessage(msg);
            }
        }.start();
    }
    
    private void payOrder(final String orderId, final String payType){
        // Called from submitHandler on the UI thread, so payHandler runs there too; the payType
        // parameter shadows the field.
        final Handler payHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Dismissed first on every outcome; alipayOperate may then open a new dialog.
                BaseHelper.dismissProgress(loadingPd);
                if (msg.what == 1) {
                    OrderPay order = (OrderPay) msg.obj;
                    // An error code of -1 is the case that proceeds to payment; any other code
                    // toasts the order's message.
                    if(order.getError_code() == -1){
                        //调用支付宝支付
                        appContext.setRequestCode(12);
                        // "6" opens the web payment screen with the whole OrderPay object as an
                        // extra, reports RESULT_OK and closes this screen; any other value goes to
                        // the installed client with order.sign.
                        if(payType.equals("6")){
                            Intent intent = new Intent(CartCheckout.this, AlipayWeb.class);
                            intent.putExtra("alipay_web_pay_url", order);
                            startActivity(intent);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else{
                            alipayOperate(order.sign, CartCheckout.this);
                        }
                    }else{
                        UIHelper.ToastMessage(CartCheckout.this, R.layout.toastmessage_text, order.getMessage(),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    ((AppException) msg.obj).makeToast(CartCheckout.this);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    OrderPay order = APIClient.payOrder(orderId, payType);
                    msg.what = 1;
                    msg.obj = order;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = AppException.wrap(e);
                }
                payHandler.sendMessage(msg);
            }
        }.start();
    }
    
    private void alipayOperate(String sign, final Activity activity) {
        // The client reports back as what 1 on this handler, with msg.obj holding its result
        // string; the outer catch also covers the cast of that object.
        final Handler alipayHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    String strRet = (String) msg.obj;
                    switch (msg.what) {
                        case 1: {
                            BaseHelper.dismissProgress(loadingPd);
                            try {
                                // The trade status is the text between "resultStatus={" and
                                // "};memo=", e.g. "resultStatus={9000};memo={}" gives start
                                // 0+14=14, end 18, so "9000"; a missing marker makes substring
                                // throw and the catch below shows the raw string.
                                String tradeStatus = "resultStatus={";
                                int imemoStart = strRet.indexOf("resultStatus=");
                                imemoStart += tradeStatus.length();
                                int imemoEnd = strRet.indexOf("};memo=");
                                tradeStatus = strRet.substring(imemoStart, imemoEnd);
                                ResultChecker resultChecker = new ResultChecker(strRet);
                                int retVal = resultChecker.checkSign();
                                Logger.i(String.valueOf(retVal));
                                // 验签失败
                                if (retVal == 1) {
                                    BaseHelper.showDialog(activity, "提示", getResources().getString(R.string.check_sign_failed),
                                            android.R.drawable.ic_dialog_alert);
                                } else { //验证签名成功
                                    // 结果判断
                                    if (tradeStatus.equals("9000")) {//判断交易码
                                        BaseHelper.showDialog(activity, "提示", "支付成功。交易状态码：" + tradeStatus,
                                                R.drawable.infoicon);
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    } else {
                                        BaseHelper.showDialog(activity, "提示", "支付失败。交易状态码:" + tradeStatus,
                                                R.drawable.infoicon);
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                BaseHelper.showDialog(activity, "提示", strRet, R.drawable.infoicon);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
        // When detectMobile_sp returns false nothing more happens here; payHandler has already
        // dismissed the progress dialog.
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        if (isMobile_spExist) {
            MobileSecurePayer msp = new MobileSecurePayer();
            Logger.i(sign);
            String testsign = sign;
            // start the pay.
            boolean bRet = msp.pay(testsign, alipayHandler, 1, activity);
            // Once pay has started, the submission dialog is replaced by a "paying" dialog that
            // stays up until the what 1 result dismisses it.
            if (bRet) {//打开监听对话框
                BaseHelper.dismissProgress(loadingPd);
                loadingPd = BaseHelper.showProgress(activity, null, "正在支付", false, true);
            }
        }
    }
}
