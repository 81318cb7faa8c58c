/*
 * Shows image upload progress after payment, driven by "action.uploading.file" broadcasts that
 * carry an UploadList. onCreate registers UploadStateReceiver and onDestroy unregisters it. Each
 * broadcast rewrites the count text and the progress bar, and the next button sets request code 12
 * and closes the screen.
 */
package com.symerix.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.Logger;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.uploader.UploadList;

public class CartTaked extends BaseActivity{
    private AppContext appContext;
    private UploadStateReceiver receiver;
    private ProgressBar progress;
    private TextView total;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_taked);
        appContext = (AppContext)getApplication();
        initNavBarView();
        initView();
        try{
            receiver = new UploadStateReceiver();
            IntentFilter uploadFilter = new IntentFilter();
            uploadFilter.addAction("action.uploading.file");
            // On TIRAMISU and later the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, uploadFilter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initNavBarView() {
        Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
        // The back button is hidden, leaving the next button as the on-screen way out.
        navBarLeftItem.setVisibility(View.INVISIBLE);
        navBarLeftItem.setOnClickListener(UIHelper.finish(this));
        TextView navBarTitle = (TextView) findViewById(R.id.navigationbar_title);
        navBarTitle.setText(R.string.pay_success);
        Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
        navBarRightItem.setVisibility(View.GONE);
    }
    
    private void initView(){
        progress = (ProgressBar)findViewById(R.id.progressbar);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(12);
        total = (TextView)findViewById(R.id.total);
        final Button nextBtn = (Button)findViewById(R.id.next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from repeating the request code and
                // finish.
                nextBtn.setClickable(false);
                appContext.setRequestCode(12);
                finish();
            }
        });
    }
    
    class UploadStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Any missing or malformed extra, or a null UploadList, is swallowed by the catch
                // below and leaves the display unchanged.
                UploadList data = (UploadList)intent.getSerializableExtra("upload_data");
                total.setText("共"+data.upList.size()+"张图片 已经上传"+data.index+"张");
                // The float division keeps fractions before scaling, e.g. 3 of 4 gives 0.75*100 =
                // 75; the int cast truncates the result.
                int percent = (int)((1 * (float)data.index/data.upList.size())*100);
                progress.setProgress(percent);
                Logger.i(progress.getProgress()+"");
                // Completion is index equal to the list size; a non-zero fail_num switches to the
                // message with the failure count, and the same text replaces the counter.
                if(data.index == data.upList.size()){
                    String msg = "所有图片已上传完毕";
                    if(data.fail_num != 0){
                        msg = "所有图片已上传完毕，其中有"+data.fail_num+"张图片出现问题，请尽快联系客服私信MOMO卡";
                    }
                    UIHelper.ToastMessage(CartTaked.this, R.layout.toastmessage_text, msg, Toast.LENGTH_SHORT);
                    total.setText(msg);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
