/*
 * Shows one welcome image and an optional button that finishes the host activity. setImageId and
 * setExitBtnVisibility take effect only when called before the first onCreateView, because the
 * view is built once and then cached.
 */
package com.bellatro.szxystudent.framgents;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.szxystudent.ui.R;
import com.bellatro.szxystudent.view.WaveView;

public class WelcomeFragment extends Fragment {
	private View contentView;
	private ImageView mImageView;
	private WaveView exitBtn;
	/**
	 * Defaults: the first welcome picture and a hidden (GONE) button.
	 */
	private int imageId =R.drawable.welcome_one_pic;
	private int visibility = View.GONE;
	
	public void setImageId(int id) {
		imageId = id;
	}
	
	public void setExitBtnVisibility(int v) {
		visibility = v;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Later calls return the cached view without applying the setters again.
		if(contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_welcome_layout, null);
			mImageView = (ImageView) contentView.findViewById(R.id.welcome_imageview);
			exitBtn = (WaveView) contentView.findViewById(R.id.welcome_btn);
			
			mImageView.setImageResource(imageId);
			exitBtn.setVisibility(visibility);
			exitBtn.setWaveClickListener(new WaveView.WaveClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().finish();
				}
			});
		}
		return contentView;
	}
}
