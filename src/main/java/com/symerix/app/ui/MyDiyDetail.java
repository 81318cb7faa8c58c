/*
 * Shows the cards of one DIY item, passed in the launching Intent under "mydiydetail", in a grid
 * and lets the user add that item to the cart. onCreate sets up the nav bar, then the grid and its
 * adapter, then starts getDetail. Every server or database read runs on a plain Thread and sends a
 * Message to a Handler made on the UI thread: what 1 carries the result and -1 a wrapped
 * AppException. The handler appends to gvDetailData, notifies gvDetailAdapter and dismisses
 * loadingPD. When the server reports the item's state as ValueClass.DIYGOODS_IN_PHONE, the cards
 * are read from the local upload database instead.
 */
package com.symerix.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.adapter.MYDIYDetailGridViewAdapter;
import com.symerix.app.alipay.BaseHelper;
import com.symerix.app.tools.APIClient;
import com.symerix.app.tools.AppContext;
import com.symerix.app.tools.AppException;
import com.symerix.app.tools.UIHelper;
import com.symerix.app.tools.ValueClass;
import com.symerix.app.uploader.FileStatusForUploadDatabase;
import com.symerix.server.bean.CartInfo;
import com.symerix.server.bean.DIYDetail;
import com.symerix.server.bean.DIYDetailCard;
import com.symerix.server.bean.Result;

import java.util.ArrayList;
import java.util.List;

public class MyDiyDetail  extends BaseActivity {
	
	private ProgressDialog loadingPD;
	/**
	 * Backing list shared with gvDetailAdapter; it is only appended to, always on the UI thread,
	 * and the adapter is notified right after.
	 */
	private List<DIYDetailCard> gvDetailData = new ArrayList<DIYDetailCard>();
	private MYDIYDetailGridViewAdapter gvDetailAdapter;
	private com.symerix.server.bean.DIY diy;
	private AppContext appContext;
	/**
	 * Read once in onCreate; a value above 6.0 selects the pad grid settings below.
	 */
	private double screenSize;
    
	private int maxLayoutWidth;
	private int photoSize ;

	private static final int numColumnsForPad = 4;
	private static final int horizontalSpacingForPad = 7;
	private static final int verticalSpaceingForPad = 8;
	private static final int paddingForPad = 3;
	
	private static final int numColumnsForPhone = 3;
	private static final int horizontalSpacingForPhone = 5;
	private static final int verticalSpaceingForPhone = 6;
	private static final int paddingForPhone = 3;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_diy_detail);
		
		// The application object must be an AppContext or this cast throws before any view is set
		// up.
		appContext = (AppContext)getApplication();
		screenSize = appContext.getScreenSize();
		
		initNavBarView();
		
		try{
			// If the extra is missing, diy stays null; the background read in getDetail then fails
			// inside its try and the handler shows the wrapped error.
			diy = (com.symerix.server.bean.DIY) this.getIntent().getSerializableExtra("mydiydetail");
			//需要先初始化GridView
			initGridView();
			getDetail();
			
		}catch(Exception e)
		{
			// Any failure here leaves the activity open with whatever views were already built.
			e.printStackTrace();
		}		
	}
	
	private void initNavBarView(){
		Button navBarLeftItem = (Button)this.findViewById(R.id.navigationbar_left);
		navBarLeftItem.setBackgroundResource(R.drawable.backward_button);
		navBarLeftItem.setText("");
		navBarLeftItem.setOnClickListener(UIHelper.finish(this));
		TextView navBarTitle = (TextView)this.findViewById(R.id.navigationbar_title);
		navBarTitle.setText("印品详情");
		Button navBarRightItem = (Button)this.findViewById(R.id.navigationbar_right);
		navBarRightItem.setText("购买");
		navBarRightItem.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				buy();
			}
		});
	}
	
	private void initGridView(){
		GridView gvDetail = (GridView)this.findViewById(R.id.diydetail);
		// Above 6.0 the grid gets 4 columns, 7 horizontal spacing, 8 vertical spacing and padding
		// 3; otherwise 3, 5, 6 and 3. The same horizontal spacing, column count and padding are
		// passed to the adapter.
		if (screenSize > 6.0) {
			gvDetail.setNumColumns(numColumnsForPad);
			gvDetail.setHorizontalSpacing(horizontalSpacingForPad);
			gvDetail.setVerticalSpacing(verticalSpaceingForPad);
			gvDetail.setPadding(paddingForPad, paddingForPad,paddingForPad, paddingForPad);
			
			gvDetailAdapter = new MYDIYDetailGridViewAdapter(MyDiyDetail.this, gvDetailData, R.layout.my_diy_detail_list_item, horizontalSpacingForPad, numColumnsForPad, paddingForPad);		
		}else{
			gvDetail.setNumColumns(numColumnsForPhone);
			gvDetail.setHorizontalSpacing(horizontalSpacingForPhone);
			gvDetail.setVerticalSpacing(verticalSpaceingForPhone);
			gvDetail.setPadding(paddingForPhone, paddingForPhone,paddingForPhone,paddingForPhone);
			
			gvDetailAdapter = new MYDIYDetailGridViewAdapter(MyDiyDetail.this, gvDetailData, R.layout.my_diy_detail_list_item, horizontalSpacingForPhone, numColumnsForPhone, paddingForPhone);
		}	

		gvDetail.setAdapter(gvDetailAdapter);
		gvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {		
				// Reads the screen size again: pads zoom into original_pic and phones into
				// bmiddle_pic of the tapped card.
				UIHelper.showImageZoomDialog(MyDiyDetail.this,appContext.getScreenSize() > 6.0? gvDetailData.get(position).original_pic: gvDetailData.get(position).bmiddle_pic);
			}
		});
	}
	
	/**
	 * 获取印品详情
	 */
	private void getDetail(){
		// This dialog stays up until the handler shows the cards or an error, or until
		// getCardFromPhone finishes and dismisses it.
		loadingPD = BaseHelper.showProgress(this, null,getResources().getString(R.string.load_ing), true);
		// Created on the UI thread, so handleMessage runs there and may touch the grid.
		final Handler detailHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					DIYDetail diyDetail = (DIYDetail)msg.obj;
					if (diyDetail.getError_code() == Result.RESULT_OK) {
						// For an item stored on the phone the dialog is left open and
						// getCardFromPhone takes over, dismissing it when its own read ends.
						if (!diyDetail.diygoods_state.equals(ValueClass.DIYGOODS_IN_PHONE))
						{					
							BaseHelper.dismissProgress(loadingPD);
							
							gvDetailData.addAll(diyDetail.cards);
							
							gvDetailAdapter.notifyDataSetChanged();		
						}
						else{
							getCardFromPhone();
						}
					}
					else {
						BaseHelper.dismissProgress(loadingPD);
						UIHelper.ToastMessage(MyDiyDetail.this, R.layout.toastmessage_text,diyDetail.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				else{
					BaseHelper.dismissProgress(loadingPD);
					((AppException)msg.obj).makeToast(MyDiyDetail.this);
				}				
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					DIYDetail diyDetail = appContext.getMYDIYDetail(diy.diygoods_id,false);
					msg.what = 1;
					msg.obj = diyDetail;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				// A message is sent in both outcomes, so the progress dialog is always dismissed
				// by some handler.
				detailHandler.sendMessage(msg);
			}
		}.start();
		
	}
	
	
	/**
	 * Builds cards from the local file paths recorded for the logged-in uid and this diygoods_id.
	 * Each path becomes a card with only thumbnail_pic and isInPhone set. An empty result adds no
	 * cards but still closes the dialog.
	 */
	private void getCardFromPhone(){

		final Handler cardHandler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				// Dismisses the dialog opened in getDetail, whichever way the read ended.
				BaseHelper.dismissProgress(loadingPD);
				
				if (msg.what == 1) {					
					@SuppressWarnings("unchecked")
					List<DIYDetailCard> cardList =  (List<DIYDetailCard> )msg.obj;
					gvDetailData.addAll(cardList);
					gvDetailAdapter.notifyDataSetChanged();
				}
				else {
					((AppException)msg.obj).makeToast(MyDiyDetail.this);
				}
			}
		};
		
		new Thread() {			
			@Override
			public void run() {
				
				Message msg = new Message();
				try {
					List<String> diyGoodsCardsUrl = FileStatusForUploadDatabase.getFilePathWithUserIdAndDiygoodsId(MyDiyDetail.this, appContext.getLoginUid(), diy.diygoods_id);
					List<DIYDetailCard> cardList = new ArrayList<DIYDetailCard>();
					for (String fileUrl : diyGoodsCardsUrl) {
						DIYDetailCard card = new DIYDetailCard();
						card.thumbnail_pic = fileUrl;
						card.isInPhone = true;
						cardList.add(card);
					}
					msg.what = 1; 
					msg.obj = cardList;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				cardHandler.sendMessage(msg);				
			}
		}.start();	

	}
	
	/**
	 * Asks the server to add quantity "1" of this item to the cart. On RESULT_OK it opens Cart;
	 * otherwise it shows the server's message. loadingPD is reassigned here, so this dialog
	 * replaces the reference held from any earlier call.
	 */
	private void buy() {

		loadingPD = BaseHelper.showProgress(this, null,"加入购物车中...", true);

		final Handler buyHandler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before either outcome is shown, so a failed request never leaves the
				// dialog up.
				BaseHelper.dismissProgress(loadingPD);
				if (msg.what == 1) {
					
					CartInfo CartInfo = (CartInfo)msg.obj;
					if (CartInfo.getError_code() == Result.RESULT_OK) {
						
						Intent intentCart = new Intent(MyDiyDetail.this, Cart.class);
						MyDiyDetail.this.startActivity(intentCart);
					}
					else {

						UIHelper.ToastMessage(MyDiyDetail.this, R.layout.toastmessage_text,CartInfo.getMessage(), Toast.LENGTH_SHORT);
					}
				}
				else {
					((AppException)msg.obj).makeToast(MyDiyDetail.this);
				}
			}
		};
		
		new Thread() {			
			@Override
			public void run() {
				
				Message msg = new Message();
				try {
					CartInfo CartInfo = APIClient.addCart(appContext, "", diy.diygoods_id, "1");
					msg.what = 1;
					msg.obj = CartInfo;
				} catch (Exception e) {
					
					msg.what = -1;
					msg.obj = AppException.wrap(e);
				}
				buyHandler.sendMessage(msg);
			}
		}.start();
		
	}
}
