/*
 * Draws a vertical level bar driven by the recorder's peak amplitude. Each onDraw maps the
 * amplitude to an angle that rises at once but falls by at most DROPOFF_STEP per frame. It turns
 * the angle's cosine into a bar top through getVolumn, paints a white background with the bar over
 * it, then schedules the next redraw ANIMATION_INTERVAL later.
 */
package com.symerix.app.record;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.symerix.R;
import com.symerix.app.tools.Logger;

public class VUMeter extends View {

	/**
	 * 更新分贝的时间间隔(毫秒)
	 */
	static final long ANIMATION_INTERVAL = 100;

	// 当分贝值下降时,减少的步长 
	static final float DROPOFF_STEP = 0.18f;

	// 当分贝值上升时,增加的步长
	static final float SURGE_STEP = 0.35f;

	// 存储震动器边缘到中心的宽度
	static final float PIVOT_RADIUS = 3.5f;

	// 存储震动器略低于底边的偏移值
	static final float PIVOT_Y_OFFSET = 10;

	// 阴影偏移值
	static final float SHADOW_OFFSET = 2;

	// 上一次取的分贝值
	float mCurrentAngle;

	Paint mPaint;
	Paint mShadow;

	// 用于获取分贝值
	RecordHelper mRecorder;
	Resources res;

	// 更新分贝值的handler
	private Handler mHandler;

	RectF rectf;

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = context.getResources();
		init(context);
	}

	public VUMeter(Context context) {
		super(context);
		res = context.getResources();
		init(context);
	}

	void init(Context context) {
		mHandler = new Handler();
		rectf = new RectF();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(this.getResources().getColor(R.color.voicebutton_text_default));
		mPaint.setStyle(Paint.Style.FILL);

		mShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadow.setColor(0xFFFFFFFF);
		mShadow.setStyle(Paint.Style.FILL);

		mRecorder = null;
		mCurrentAngle = 0;
	}

	/**
	 * 录音
	 */
	private Runnable updateVURun = new Runnable() {
		public void run() {
			if(mRecorder != null ){
				// Scales the 0 to 32768 amplitude to 0 to 8 by integer division, e.g. 16384 gives
				// 4.
				int vuSize = mRecorder.getMaxAmplitude() * 8 / 32768;
				Logger.i("vuSize = " + vuSize + "recorder.getMaxAmplitude()" + mRecorder.getMaxAmplitude());

				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = vuSize;
				mHandler.sendMessage(msg);
				mHandler.postDelayed(updateVURun, ANIMATION_INTERVAL);
			}
		}
	};

	public void setRecorder(RecordHelper r) {
		mRecorder = r;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Compute the target angle from the current amplitude
		float targetAngle = (float) (Math.PI * 0.125f);
		// The angle spans PI/8 at silence to 7PI/8 at amplitude 32768; if reading the recorder
		// throws, it stays at PI/8.
		try {
			if(mRecorder != null)
				targetAngle += (float) (Math.PI * 0.75f) * mRecorder.getMaxAmplitude() / 32768.0f;// 0~32768
		} catch(Exception e) {
			e.printStackTrace();
		}

		// The VU meter responds instantly to surges in the level.
		if(targetAngle > mCurrentAngle)
			mCurrentAngle = targetAngle;
		else
			// and slowly decreases back down toward zero.
			mCurrentAngle = Math.max( targetAngle, mCurrentAngle - DROPOFF_STEP );

		// clamp to legal range
		mCurrentAngle = Math.min(0.875f * (float)Math.PI, mCurrentAngle );

		float x = getWidth() ;
		float y = getHeight() ;

		float px = x / 2 ;
		float py = y - PIVOT_RADIUS - PIVOT_Y_OFFSET;

		float radius = y * 4.0f / 5.0f;

		float dx = (float)Math.sin( mCurrentAngle );
		float dy = (float)Math.cos( mCurrentAngle );
		// With width 60 px, height 100 px and the angle at PI/2 (amplitude 16384), cos is 0, so
		// volumn is 30 and then 30 * 2 / 10 = 6, which getVolumn turns into a bar top at 42 dip.
		int volumn = (int) (px - dy * radius);
		volumn = (volumn * 2)/10;

		float definevolume = getVolumn(volumn);
		rectf.set(dip2px(5), dip2px(4.5f), dip2px(25), dip2px(48.3150f));
		canvas.drawRect(rectf, mShadow);

		// The bar spans from the computed top down to 48.315 dip, so a smaller getVolumn result
		// draws a taller bar.
		rectf.set(dip2px(5), dip2px(definevolume), dip2px(25), dip2px(48.3150f));
		canvas.drawRect(rectf, mPaint);
		// Redrawing on a timer is what lets the drop-off lower the bar between amplitude reads.
		this.postInvalidateDelayed(ANIMATION_INTERVAL);
	}

	/**
	 * Rounds to the nearest pixel, e.g. 5 dip at density 1.5 gives 7.5 + 0.5 = 8.
	 */
	private int dip2px(float dipValue) {
		final float scale = res.getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Takes the absolute value, subtracts it from 48 and clamps: 0 gives 48.315, an empty bar, and
	 * 44 or more gives 4.5, a full bar.
	 */
	private float getVolumn(float key){
		if(key < 0){
			key = -key;
		}
		key = 48f - key;
		if(key >= 48f){
			key = 48.3150f;
		}else if(key <= 4){
			key = 4.5f;
		}

		return  key;
	}

}
