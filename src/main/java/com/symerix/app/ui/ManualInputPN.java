/*
 * Lets the user type a code by hand, formats it into space-separated groups while typing, and
 * opens MOMOCard with it. The TextWatcher adds a space after the fourth and ninth characters and
 * removes it on backspace. It also trims text beyond 14 characters and warns when a full-length
 * entry fails StringUtils.isPN. The search button and the keyboard search action both strip spaces
 * and need more than 10 characters before starting MOMOCard with "pncode". Only the keyboard
 * action also finishes this screen.
 */
package com.symerix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symerix.R;
import com.symerix.app.tools.StringUtils;
import com.symerix.app.tools.UIHelper;

public class ManualInputPN extends BaseActivity {

	private Button backwardBtn;
	private Button searchBtn;
	private EditText pnEdt;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_input);

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		pnEdt.setFocusable(true);
		pnEdt.setFocusableInTouchMode(true);
		imm.showSoftInput(pnEdt, InputMethodManager.SHOW_FORCED);
		imm.showSoftInputFromInputMethod(pnEdt.getWindowToken(), InputMethodManager.SHOW_FORCED);//用来强制打开输入法
		pnEdt.setText("");
	}

	private void initView() {
		pnEdt = (EditText) findViewById(R.id.pn_edt);
		backwardBtn = (Button) this.findViewById(R.id.back);
		searchBtn = (Button) this.findViewById(R.id.search_button);		
		pnEdt.addTextChangedListener(TWPN);
		pnEdt.setOnEditorActionListener(new EditorActionListener());
		backwardBtn.setOnClickListener(UIHelper.finish(this));
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: "1234 5678 901" becomes "12345678901", whose 11 characters pass; "1234
				// 5678 90" leaves 10 and shows the tip.
				String pnCode = pnEdt.getText().toString().replace(" ", "");
				
				if(!StringUtils.isEmpty(pnCode) && pnCode.length() > 10){
					imm.hideSoftInputFromWindow(pnEdt.getWindowToken(), 0);
					Intent it = new Intent(ManualInputPN.this, MOMOCard.class);
					it.putExtra("pncode", pnCode);
					startActivity(it);
				}else{
					UIHelper.ToastMessage(ManualInputPN.this, R.layout.toastmessage_text, R.string.minput_tips2, Toast.LENGTH_SHORT);
				}
			}

		});
		
	}

	/**
	 * temp keeps the text given before each edit, so afterTextChanged can check its length.
	 */
	TextWatcher TWPN = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A single typed character: "1234" becomes "1234 " with the cursor at 5, and "1234
			// 5678" becomes "1234 5678 " with the cursor at 10. The nested callbacks from setText
			// report the whole text as changed, so these branches don't fire again.
			if (count == 1) {
				if (s.length() == 4) {
					pnEdt.setText(s + " ");
					pnEdt.setSelection(5);
				}
				if (s.length() == 9) {
					pnEdt.setText(s + " ");
					pnEdt.setSelection(10);
				}
			} else if(count == 0){
				if (s.length() == 4) {
					pnEdt.setText(s.subSequence(0, s.length()-1));
					pnEdt.setSelection(3);
				}
				if (s.length() == 9) {
					pnEdt.setText(s.subSequence(0, s.length()-1));
					pnEdt.setSelection(8);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = pnEdt.getSelectionStart();
			editEnd = pnEdt.getSelectionEnd();
			// Past 14 characters (12 digits plus two spaces), the character before the cursor is
			// deleted and the cursor put back.
			if (temp.length() > 14) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				pnEdt.setText(s);
				pnEdt.setSelection(tempSelection);
			}
			
			// At 13 or 14 characters, isPN checks the text with its spaces still in place.
			if((temp.length() == 13 || temp.length() == 14) && !StringUtils.isPN(pnEdt.getText().toString())){
				Toast toast = new Toast(ManualInputPN.this);
				toast = Toast.makeText(getApplicationContext(), getString(R.string.minput_tips2), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
	
	/**
	 * Uses the same rule as the search button, but also closes this screen.
	 */
	class EditorActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				String pnCode = pnEdt.getText().toString().replace(" ", "");
				
				if(!StringUtils.isEmpty(pnCode) && pnCode.length() > 10){
					imm.hideSoftInputFromWindow(pnEdt.getWindowToken(), 0);
					Intent it = new Intent(ManualInputPN.this, MOMOCard.class);
					it.putExtra("pncode", pnCode);
					startActivity(it);
					finish();
				}else{
					UIHelper.ToastMessage(ManualInputPN.this, R.layout.toastmessage_text, R.string.minput_tips2, Toast.LENGTH_SHORT);
				}	
			}
			// Returning false lets the input method go on with its own handling of the action.
			return false;
		}
	}
}
