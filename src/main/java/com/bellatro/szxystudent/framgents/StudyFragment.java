/*
 * Shows the first page of unfinished homework in a RecyclerView, or a notice panel instead.
 * onCreateView inflates the layout once, wires the views and starts loadStudyList. The response
 * handler then picks showList or showNotice, and the notice's reconnect button runs the same
 * request again. Tapping a row opens the detail screen with that HomeWorkBean, and the
 * all-homework button opens the list screen.
 */
package com.bellatro.szxystudent.framgents;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.bellatro.szxystudent.adapters.BaseRecycleAdapter;
import com.bellatro.szxystudent.adapters.HomeWorkRecycleListAdapter;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.basemodel.BasicObject;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.bean.NewHomeWorkBean;
import com.bellatro.szxystudent.http.HttpUtil;
import com.bellatro.szxystudent.http.RequestParamsUtil;
import com.bellatro.szxystudent.ui.HomeWorkDetailActivity;
import com.bellatro.szxystudent.ui.HomeWorkListActivity;
import com.bellatro.szxystudent.ui.R;
import com.bellatro.szxystudent.utils.ServerResult;
import com.bellatro.szxystudent.utils.ServerUrl;
import com.bellatro.szxystudent.view.WaveView;

import java.util.List;

import org.apache.http.Header;

/**
 * 学习页：显示学生未完成的作业（第一页10条），点一行进入作业详情，"全部作业"进入作业列表。
 */
public class StudyFragment extends Fragment {
	private View contentView;
	private WaveView allHomeWorkBtn;
	private RecyclerView mRecyclerView;
	private View noticeView;
	private ImageView noticeImageView;
	private TextView noticeTextView;
	private WaveView noticeReConnectBtn;
	private HomeWorkRecycleListAdapter adapter;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 只创建一次，并在创建时请求一次数据
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_study_layout, container, false);
			initView();
			loadStudyList();
		}
		return contentView;
	}

	private void initView() {
		allHomeWorkBtn = (WaveView) contentView.findViewById(R.id.study_all_hw_btn);
		mRecyclerView = (RecyclerView) contentView.findViewById(R.id.study_recycler_view);
		noticeView = contentView.findViewById(R.id.notice_view);
		noticeImageView = (ImageView) contentView.findViewById(R.id.notice_imageview);
		noticeTextView = (TextView) contentView.findViewById(R.id.notice_textview);
		noticeReConnectBtn = (WaveView) contentView.findViewById(R.id.notice_reconnect_btn);
		// The same empty-content picture is shown for both the empty case and the error case.
		noticeImageView.setImageResource(R.drawable.notice_empty_content_pic);

		adapter = new HomeWorkRecycleListAdapter(getActivity());
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The cast holds because this adapter only receives lists of HomeWorkBean here.
				HomeWorkBean bean = (HomeWorkBean) adapter.getItem(position);
				// getActivity is null once the fragment is detached, and bean is null for an
				// out-of-range position.
				if (bean != null && getActivity() != null) {
					startActivity(new Intent(getActivity(), HomeWorkDetailActivity.class)
							.putExtra(HomeWorkDetailActivity.ENTITY, bean));
				}
			}
		});

		allHomeWorkBtn.setWaveClickListener(new WaveView.WaveClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), HomeWorkListActivity.class));
			}
		});
		noticeReConnectBtn.setWaveClickListener(new WaveView.WaveClickListener() {
			@Override
			public void onClick(View view) {
				loadStudyList();
			}
		});
	}

	/**
	 * 请求未完成作业的第一页
	 */
	private void loadStudyList() {
		// The chain has no null checks, so user info must be set before this runs.
		String userId = CustomApplication.getInstance().getUserInfo().getWebUserId();
		String url = ServerUrl.getInstance().getGetStudyList();
		// The 1 and 10 ask for the first page of ten rows.
		RequestParams params = RequestParamsUtil.getStudyListUrlParams(userId, "", 1, 10);
		// The activity is the request's context, so HttpUtil.cancelRequests with that activity
		// cancels this request.
		HttpUtil.post(getActivity(), url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				List<HomeWorkBean> datas = null;
				if (response != null && !TextUtils.isEmpty(response)) {
					BasicObject<NewHomeWorkBean> result = new BasicObject<NewHomeWorkBean>();
					result.fromJson(response, NewHomeWorkBean.class);
					// 只有result为"0"时才读data
					if (ServerResult.isRequestSuccess(result.getResult()) && result.getData() != null) {
						datas = result.getData().getUnStudyList();
					}
				}
				if (datas != null && !datas.isEmpty()) {
					showList(datas);
				} else {
					// A reply that cannot be parsed, a result other than success, or an empty list
					// all show the empty message; only a failed request shows the error message.
					showNotice(R.string.connect_server_empty);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// Runs on a network failure or an error status code.
				showNotice(R.string.connect_server_error);
			}
		});
	}

	private void showList(List<HomeWorkBean> datas) {
		// setData refreshes the list, and the list is then shown in place of the notice.
		adapter.setData(datas);
		mRecyclerView.setVisibility(View.VISIBLE);
		noticeView.setVisibility(View.GONE);
	}

	/**
	 * 隐藏列表，显示提示面板
	 */
	private void showNotice(int textId) {
		// Emptying the adapter keeps stale rows from being clicked or shown again behind the
		// notice.
		adapter.setData(null);
		mRecyclerView.setVisibility(View.GONE);
		noticeTextView.setText(textId);
		noticeView.setVisibility(View.VISIBLE);
	}
}
