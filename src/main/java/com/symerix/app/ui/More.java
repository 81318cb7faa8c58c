/*
 * Shows a menu screen with entries for messages, cart, uploads and about, plus one button that
 * logs in or out. The message, cart and upload entries need a login. When logged out they open
 * Login with request codes 8, 9 and 10, and onActivityResult opens the matching screen once the
 * login succeeds. The login button's text follows appContext.isLogin(), and Logout runs on a
 * worker thread that reports back through a handler, which clears local data on success.
 */
package com.symerix.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.UIHelper;
import com.symerix.server.bean.Result;

/**
 * 
 * 更多页面
 * 
 */
public class More extends BaseActivity {
	

	/**
	 * Shared by onResume, onActivityResult and Logout to show the login state. It is assigned in
	 * initView, which onCreate runs before onResume.
	 */
	private Button logBtn;
	private ProgressDialog loadingPD;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		appContext = (AppContext)getApplication();
		
		initNavBarView();
		
		initView();

	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK return is taken as a login, so the button switches to the logout text
		// before the requested screen opens; a cancelled login changes nothing.
		if (resultCode == RESULT_OK) {
			logBtn.setText(R.string.exit_account);			
			switch (requestCode) {
            // These match the request codes passed to startActivityForResult in initView: 8 for
            // messages, 9 for cart and 10 for uploads.
            case 8:
                Intent intentMessageLib=new Intent(this,MessageLib.class);
                
                startActivity(intentMessageLib);
                break;
            case 9:
                Intent intentCart=new Intent(this,Cart.class);
                startActivity(intentCart);
                break;
            case 10:
                Intent intentUploadPage=new Intent(this,UploadPage.class);
                startActivity(intentUploadPage);
                break;

           
            default:
                break;
            }
		} 
	}
    
    @Override
    protected void onResume() {
  		super.onResume();

  		// Login state may change on other screens, so the text is read again each time this screen
  		// comes back.
  		if(!appContext.isLogin()){
  			logBtn.setText(R.string.login);
  		}
  		else{
  			logBtn.setText(R.string.exit_account);
  		}
  		
    }
	
	private void initNavBarView(){

		Button navBarLeftItem = (Button) findViewById(R.id.navigationbar_left);
		navBarLeftItem.setVisibility(View.INVISIBLE);

		
		TextView title = (TextView) findViewById(R.id.navigationbar_title);
		title.setText(R.string.main_more);
		
		Button navBarRightItem = (Button) findViewById(R.id.navigationbar_right);
		navBarRightItem.setText("设置");

		navBarRightItem.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(More.this, Setting.class);
				startActivity(intent);
			}
		});
		
		navBarRightItem.setVisibility(View.INVISIBLE);

	}

	private void initView() {

		//消息
		Button messageBtn = (Button)this.findViewById(R.id.message);
		messageBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				boolean isLogin = appContext.isLogin();
				if(!isLogin)
				{
					Intent intent = new Intent(More.this,Login.class);
					More.this.startActivityForResult(intent,8);//登陆成功后才转到调转的页面
				}
				else
				{   
					Intent intent = new Intent(More.this,MessageLib.class);
					startActivity(intent);
				}
			}

		});

		logBtn = (Button) findViewById(R.id.exit);
		if(!appContext.isLogin()){
			logBtn.setText(R.string.login);
		}
		else{
			logBtn.setText(R.string.exit_account);
		}
		
		// When logged out this opens login through UIHelper. When logged in it asks for
		// confirmation first, and only the positive button calls Logout.
		logBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!appContext.isLogin()){
					UIHelper.showLogin(More.this, true, 0);
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(More.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(R.string.logou_tip);
					builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							Logout(logBtn);
						}
						
					});
					builder.setNegativeButton(R.string.cancle,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();		
						}
						
					});
					builder.show();
				}
				
				
				
			}

		});

		//购物车
		Button CartBtn=(Button) this.findViewById(R.id.cart);
		CartBtn.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v){	
				boolean isLogin = appContext.isLogin();
				if(!isLogin)
				{
					Intent intent=new Intent(More.this,Login.class);
					More.this.startActivityForResult(intent, 9);
				}
				else
				{
					Intent intent = new Intent(More.this,Cart.class);
					startActivity(intent);
				}
			}		
		});
		
		//上传界面
		Button uploadPageBtn=(Button) this.findViewById(R.id.uploadlist);
		uploadPageBtn.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v){	
				boolean isLogin = appContext.isLogin();
				if(!isLogin)
				{
					Intent intent=new Intent(More.this,Login.class);
					More.this.startActivityForResult(intent, 10);
				}
				else
				{
					Intent intent = new Intent(More.this,UploadPage.class);
					startActivity(intent);
				}
			}		
		});
		
		Button abountBtn=(Button) this.findViewById(R.id.about);
		abountBtn.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v){				
				Intent intent = new Intent(More.this,about.class);
				startActivity(intent);
			}		
		});
		
		
	}
	
	
	
	/**
	 * 注销
	 * 
	 * @param button
	 */
	private void Logout(final Button button) {
		// The progress dialog stays up until the handler has applied the result, and it is
		// dismissed on every path.
		loadingPD = BaseHelper.showProgress(this, null, "注销中", false, true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// On success the sinaLoging flag is cleared, every file in the app's private
					// files directory is deleted, and all WebView cookies are removed.
					if(res.getError_code() == Result.RESULT_OK) {
						appContext.sinaLoging = false;
						String[] files = fileList();
						for(String fileName:files){
							deleteFile(fileName);									
						}
						
						UIHelper.ToastMessage(More.this, R.layout.toastmessage_text, "已登出", Toast.LENGTH_SHORT);
						button.setText("登录");
						try {
							// CookieSyncManager is created before CookieManager is used; any
							// failure here is only printed and does not undo the logout.
							CookieSyncManager.createInstance(getApplicationContext());
							CookieManager cookieManager = CookieManager.getInstance();
							cookieManager.removeAllCookie();
						} catch (Exception e) { 
							e.printStackTrace();
						}
					} else {
						UIHelper.ToastMessage(More.this, R.layout.toastmessage_text, res.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					((AppException) msg.obj).makeToast(More.this);
				}
				// Reached for success, server error and exception alike.
				BaseHelper.dismissProgress(loadingPD);
			}
		};
		new Thread() {
			public void run() {
				// what 1 carries the Result, and -1 carries the AppException.
				Message msg = new Message();
				try {
					Result res = appContext.Logout();
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
