/*
 * Shows the user's messages as a paged pull-down list. Pulling down reloads from page 1, and
 * scrolling near the end loads the next page. Each page is posted to /message/getmymessages and
 * comes back to handleResponse through a MessageListCallback. A first page is also passed with the
 * raw reply to a NetworkTask for the user's message file. When offline, requestMessages instead
 * runs a NetworkTask on that same file with networkHandler. The static requesting flag is set
 * before each post, and while it is true every MessageFrame skips new requests.
 */
package com.mirario.ecampuspay.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirario.ecampuspay.LoginActivity;
import com.mirario.ecampuspay.adapter.MessageAdapter;
import com.mirario.ecampuspay.bean.MessageBean;
import com.mirario.ecampuspay.bean.MessagePageBean;
import com.mirario.ecampuspay.service.MessageService;
import com.mirario.ecampuspay.view.PullDownView;
import com.mirario.yau.R;

import network.HttpClient;
import store.DataStore;
import keys.KeyValueKeys.AppDataKey;
import util.AppConfig;
import util.AppFiles;
import util.NetworkTask;
import util.StringUtils;
import util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageFrame extends Fragment implements View.OnClickListener, PullDownView.PullDownListener {
	
	private View rootView;
	Context context;
	private View noNetworkView;
	private View retryButton;
	
	private Handler networkHandler;
	
	// 下拉列表
	PullDownView pullDownView;
	private ListView listView;
	TextView emptyText;
	private MessageAdapter adapter;
	List<MessageBean> messages;
	
	/** 分页加载参数 **/
	private static final int PAGE_SIZE = 10;
	private int nextPage = 1;
	private int currentPage = 1;
	/**
	 * 1 means refresh and the list is replaced; 2 means load more and the page is appended.
	 */
	private int loadMode = 1;
	/**
	 * -1 means no page has arrived since the last refresh, so any page number counts as new.
	 */
	private int lastPageNo = -1;
	/**
	 * Package-visible. onResume refreshes when more than 10000 ms have passed since this time,
	 * which always holds while it is 0.
	 */
	long lastRefreshTime;
	static boolean requesting = false;
	private MessageService messageService;
	
	private String gid;
	public static Handler handler;
	
	private DataStore userStore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_message, viewGroup, false);
		context = rootView.getContext();
		initData();
		initViews();
		initHandlers();
		return rootView;
	}
	
	private void initData() {
		messages = new ArrayList<MessageBean>();
		messageService = MessageService.getInstance(context);
		// Taken from AppConfig here and again in every onResume, so requests follow the active
		// account.
		gid = AppConfig.gid;
		userStore = DataStore.getInstance(context);
	}
	
	private void initHandlers() {
		handler = new MessageHandler(this);
		networkHandler = new NetworkMessageHandler(this);
	}

	private void initViews() {
		noNetworkView = rootView.findViewById(R.id.no_network_view);
		retryButton = rootView.findViewById(R.id.network_retry_btn);
		retryButton.setOnClickListener(this);
		emptyText = (TextView) rootView.findViewById(R.id.reload_txt);
		emptyText.setOnClickListener(this);
		pullDownView = (PullDownView) rootView.findViewById(R.id.payment_listview);
		listView =  pullDownView.getListView();
		adapter = new MessageAdapter(context, messages);
		listView.setAdapter(adapter);
		pullDownView.enableAutoFetchMore(true, 3);
		pullDownView.setShowHeader();
		pullDownView.setShowFooter();
		pullDownView.setOnPullDownListener(this);
		pullDownView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Offline, runs a NetworkTask on the user's message file with networkHandler; online, starts a
	 * full refresh from page 1.
	 */
	private void requestMessages() {
		if (!StringUtils.isNetworkAvailable(context)) { 
			TaskRunner.execute(new NetworkTask(AppFiles.getUserFile(gid, "message"), true, false, null, networkHandler));
		} else {
			onRefresh();
		}
	}
	
	/**
	 * Retry only hides the no-network view when the network is back; otherwise that view stays up
	 * and the list is hidden. Tapping the empty text always restarts a refresh.
	 */
	@Override
	public void onClick(View view) {
		if (view == retryButton) {
			if (StringUtils.isNetworkAvailable(context)) {
				noNetworkView.setVisibility(View.GONE);
				pullDownView.beginRefresh();
				onRefresh();
			} else {
				pullDownView.refreshComplete();
				retryButton.setVisibility(View.VISIBLE);
				noNetworkView.setVisibility(View.VISIBLE);
				pullDownView.setVisibility(View.GONE);
			}
		} else if (view == emptyText) {
			emptyText.setVisibility(View.GONE);
			pullDownView.beginRefresh();
			onRefresh();
		}
	}
	
	/** 下拉刷新，从第一页开始显示 **/
	@Override
	public void onRefresh() {
		pullDownView.setVisibility(View.VISIBLE);
		nextPage = 1;
		lastPageNo = -1;
		loadMode = 1;
		requestPage();
	}

	@Override
	public void onLoadMore() {
		loadMode = 2;
		requestPage();
	}

	/**
	 * Ignored while a request is in flight. Offline, an empty list gets the inline 网络未开启 text and
	 * a filled one gets a toast instead. With no gid, the user gets a failure toast. In both cases
	 * the pull-down header and footer are told to stop.
	 */
	private void requestPage() {
		if (!requesting) {
			if (!StringUtils.isNetworkAvailable(context)) { 
				if (messages.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText("网络未开启");
					pullDownView.setVisibility(View.GONE);
				} else {
					Toast.makeText(context, "网络未开启", Toast.LENGTH_SHORT).show();
					emptyText.setVisibility(View.GONE);
				}
				pullDownView.refreshComplete();
				pullDownView.notifyDidMore();
			} else if (StringUtils.isEmpty(gid)) {
				pullDownView.refreshComplete();
				pullDownView.notifyDidMore();
				Toast.makeText(context, "用户信息查询失败", Toast.LENGTH_SHORT).show();
			} else {
				requesting = true;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("gid", gid));
				// nextPage comes from the previous reply, so load-more asks for whatever page the
				// server named last.
				nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(nextPage)));
				HttpClient.getInstance().post(AppConfig.serverUrl + "/message/getmymessages", nameValuePairs, 20, new MessageListCallback(this));
			}
		}
	}

	/**
	 * Parses the JSON page. Refresh mode replaces the list. Load-more appends only when the page
	 * number differs from the last one, so a second reply for page 3 right after page 3 adds
	 * nothing. Afterwards it shows the list or the empty text, stores the reply's page and
	 * next-page numbers, and tells the adapter to redraw. Any exception, such as bad JSON or a
	 * null page, leaves the paging numbers unchanged and reports a parse error inline or as a
	 * toast.
	 */
	final void handleResponse(String result) {
		Gson gson = new Gson();
		try {
			MessagePageBean messagePage = gson.fromJson(result, MessagePageBean.class);
			if (loadMode == 1) {
				// Copied first, so a null page or list fails before the current items are cleared.
				List<MessageBean> page = new ArrayList<MessageBean>(messagePage.getList());
				messages.clear();
				messages.addAll(page);
				// 更新缓存
				TaskRunner.execute(new NetworkTask(AppFiles.getUserFile(gid, "message"), false, true, result, networkHandler));
			} else {
				if (messagePage.getPageNo() != lastPageNo) {
					// 新加载非上一次的分页数据
					messages.addAll(messagePage.getList());
				}
			}
			if (messages.size() == 0) {
				pullDownView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("没有查询到消息");
			} else {
				pullDownView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			}
			lastPageNo = messagePage.getPageNo();
			nextPage = messagePage.getNextPage();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			if (messages.size() == 0) {
				pullDownView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("数据解析出错");
			} else {
				emptyText.setVisibility(View.GONE);
				Toast.makeText(context, "数据解析出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void showLoginExpired() {
		Toast.makeText(context, "用户认证已过期，请重新登录", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("need_finish_to_back", true);
		startActivity(intent);
		userStore.putString(AppDataKey.deviceToken.toString(), null);
	}
	
	/**
	 * Re-reads gid so a switched account is used for the next request, and refreshes only when
	 * more than 10000 ms have passed since lastRefreshTime.
	 */
	@Override
	public void onResume() {
		gid = AppConfig.gid;
		if (System.currentTimeMillis() - lastRefreshTime > 10000) {
			pullDownView.beginRefresh();
			requestMessages();
		}
		super.onResume();
	}
	
}
