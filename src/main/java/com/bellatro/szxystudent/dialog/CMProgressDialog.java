/*
 * Loading dialog that inflates a layout with a ProgressWheel and a prompt text on a transparent
 * window. It starts the wheel spinning when shown and stops it when dismissed.
 */
package com.bellatro.szxystudent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellatro.szxystudent.ui.R;
import com.bellatro.szxystudent.view.ProgressWheel;

/**
 * 
 *	加载的进度条对话框
 */
public class CMProgressDialog extends Dialog {

    private LayoutInflater mInflater;
    private View contentView;
    private ProgressWheel proWheel;
    private TextView promptTextView;

    public CMProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context mContext) {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(
                R.layout.basic_progress_dialog_layout, null);
        proWheel=(ProgressWheel) contentView.findViewById(R.id.progress_wheel);
        promptTextView=(TextView) contentView.findViewById(R.id.pd_prompt);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
    }

    public void setPrompt(String prompt) {
        // Null or empty prompts are ignored, keeping whatever text the layout or an earlier call
        // set.
        if (prompt != null && !TextUtils.isEmpty(prompt)) {
            promptTextView.setText(prompt);
        }
    }
    
    @Override
    public void show() {
    	// Spinning starts before the window appears and stops before it closes, which ties the
    	// animation to the dialog's visibility.
    	proWheel.spin();
    	super.show();
    }
    
    @Override
    public void dismiss() {
    	// Any close that goes through dismiss(), including Dialog.cancel, also stops the wheel.
    	proWheel.stopSpinning();
    	super.dismiss();
    }
}
