/*
 * Confirmation dialog that inflates a layout with a prompt text and confirm and cancel buttons on
 * a transparent window. Both buttons share one inner click handler. A click first dismisses the
 * dialog, then calls the registered ConfirmationListener's onEnsure or onCancel, if a listener is
 * set.
 */
package com.bellatro.szxystudent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellatro.szxystudent.ui.R;

/**
 * 基本的提示对话框
 */
public class CMConfirmationDialog extends Dialog{
	
	private LayoutInflater mInflater;
	private View contentView;
	private InsideClickListener insideClickListener;
	private ConfirmationListener conClickListener;
	private View ensureBtn;
	private View cancelBtn;
	private TextView promptTxt;
	
	public CMConfirmationDialog(Context context) {
		super(context,R.style.dialog_style);
		init(context);
	}
	
	private void init(Context mContext) {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(R.layout.basic_confirmation_dialog_layout, null);
		promptTxt=(TextView) contentView.findViewById(R.id.prompt_text);
		ensureBtn = contentView.findViewById(R.id.ensure_btn);
		cancelBtn = contentView.findViewById(R.id.cancel_btn);
		insideClickListener=new InsideClickListener();
		ensureBtn.setOnClickListener(insideClickListener);
		cancelBtn.setOnClickListener(insideClickListener);
		// Clears the window background so the window adds none of its own around the inflated
		// layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(contentView);
	}
	
	/**
	 * 设置当前提示内容
	 */
	public void setPrompt(String prompt){
		// A null prompt leaves the current text in place; an empty string still replaces it.
		if(prompt!=null){
			promptTxt.setText(prompt);
		}
	}
	
	private class InsideClickListener implements View.OnClickListener{

		@Override
		public void onClick(View clickView) {
			// Dismiss runs before the callback, so a listener that shows this dialog again or
			// opens another one is not undone by the dismiss.
			dismiss();
			switch (clickView.getId()) {
				case R.id.ensure_btn:
					if(conClickListener!=null){
						conClickListener.onEnsure();
					}
					break;

				case R.id.cancel_btn:
					if(conClickListener!=null){
						conClickListener.onCancel();
					}
					break;
			}
		}
	}
	
	
	public interface ConfirmationListener{
		void onEnsure();
		void onCancel();
	}
	
	public void setConfirmationListener(ConfirmationListener listener){
		conClickListener=listener;
	}
}
