/*
 * Shows one course's video list, split into pages, with a keyword search. lazyLoad builds
 * courseVideoUrl from the "uid" argument and requests the first page; choosing a spinner page
 * calls loadPage. Replies reach onDataLoaded through responseListener, which rebuilds the page
 * names and starts ReadDataThread. That thread builds VideoEntity objects, merging saved download
 * progress from DBHelperVideoDownload, and hands the list to messageHandler as message 4, which
 * sets the list adapter. Pull-to-refresh, the empty view and the search button reload from page 1
 * with the current keyword, and sticky DownloadEvents update the adapter's download states.
 */
package com.zalsaro.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.VideoListAdapter;
import com.zalsaro.common.CommonLazyLoadFragment;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.entity.VideoEntity;
import com.zalsaro.event.DownloadEvent;
import com.zalsaro.interfaces.PlayVideoListener;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseCatalogFragment extends CommonLazyLoadFragment {

	/**
	 * initViews copies this into the ListView once, so setOnItemClickListener must be called
	 * before onCreateView to take effect.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Read each time messageHandler builds a new adapter, so a listener set later applies from the
	 * next load on.
	 */
	private PlayVideoListener playListener;

	@BindView(R.id.lv_course_list)
	ListView mCourseListView;

	@BindView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout mSwipeLayout;

	@BindView(R.id.empty_view)
	View mEmptyView;
	
	@BindView(R.id.spinner)
	Spinner mSpinner;
	
	@BindView(R.id.ll_page_container)
	LinearLayout mPageContainer;
	
	@BindView(R.id.tv_page_title)
	TextView mPageTitle;
	
	@BindView(R.id.seach_video)
	EditText mseachVideo;

	public ArrayList<VideoEntity> videoList;

	private VideoListAdapter videoAdapter;

	private ArrayList<String> pageNames;
	
	private ArrayAdapter<String> pageAdapter;
	
	/**
	 * Null until lazyLoad runs, yet loadData and loadPage both read it.
	 */
	private UrlHelper courseVideoUrl;
	
	private String courseId;
	
	/**
	 * A 1-based page number. loadPage skips the request when asked for the page already shown, and
	 * loadData resets it to 1.
	 */
	private int currentPage = 1;
	
	public static CourseCatalogFragment newInstance(String courseId) {
		CourseCatalogFragment fragment = new CourseCatalogFragment();
		Bundle bundle = new Bundle();
		// The course id is stored under "uid" and read back under that key in lazyLoad.
		bundle.putString("uid", courseId);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initViews(View view) {
		TextView mEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_tip);
		mEmptyTitle.setText("暂无数据，点击刷新");
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyView.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				loadData(true);
			}
		});

		mCourseListView.setOnItemClickListener(itemClickListener);

		mSwipeLayout.setColorSchemeResources(R.color.swipe_scheme_color);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(true);
			}
		});
		
		pageNames = new ArrayList<String>();
		
		pageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, pageNames);
		
		pageAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
		
		mSpinner.setAdapter(pageAdapter);
		
		mseachVideo.setSingleLine(true);
		
		
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions start at 0. Position 0 maps to page 1, which equals
				// currentPage after a fresh load, so selecting it sends no second request.
				loadPage(courseId, position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void loadPage(String uid, int page) {
		if(page == currentPage)return;
		currentPage = page;
		UrlHelper helper = new UrlHelper(courseVideoUrl.getUrl());
		helper.addParam("page_num", page);
		helper.addParam("course_id", uid);
		// Request id 2 marks a page change, and responseListener handles it the same way as id 1
		// from loadData.
		new HttpHelper(2, getActivity()).request(helper, responseListener);
		mSwipeLayout.setRefreshing(true);
	}
	
	private void updatePageList(JsonObject object){
		// Each page gets one label, for example total_page 3 gives "第 1 页" to "第 3 页". A value of
		// 0 or less also swaps the list for the empty view, but parsing still starts.
		int pageNum = object.getInt("total_page");
		if(pageNames == null){
			pageNames = new ArrayList<String>();
		}else{
			pageNames.clear();
		}
		for (int i = 0; i < pageNum; i++) {
			pageNames.add("第 "+String.valueOf(i+1)+" 页");
		}
		int totalCount = object.getInt("total_count");
		// The course id from the reply is what later spinner selections pass to loadPage; before
		// the first reply it is null.
		courseId = object.get("course_id");
		mPageTitle.setText(totalCount+"个视频");
		pageAdapter.notifyDataSetChanged();
		mPageContainer.setVisibility(View.VISIBLE);
		if(pageNum <= 0){
			mSwipeLayout.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		// Parsing runs on its own thread because parseVideos queries the download database once
		// for each video.
		new ReadDataThread(object).start();
	}

	@Override
	public void showRefreshing() {
		if (mSwipeLayout != null && !mSwipeLayout.isRefreshing()) {
			mSwipeLayout.setProgressViewOffset(false, 0,
					Utils.dp2px(getActivity(), 50.0F));
			mSwipeLayout.setRefreshing(true);
		}
	}

	@Override
	public void hideRefreshing() {
		if (mSwipeLayout != null) {

			mSwipeLayout.setRefreshing(false);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setPlayVideoListener(PlayVideoListener listener) {
		playListener = listener;
	}

	@Override
	public void onDataLoaded(final JsonObject data) {
		if (mEmptyView.getVisibility() == View.VISIBLE) {
			mEmptyView.setVisibility(View.GONE);
		}

		if (mCourseListView.getVisibility() == View.GONE) {
			mCourseListView.setVisibility(View.VISIBLE);
		}
		updatePageList(data);
		hideLoading();
	}

	public ArrayList<VideoEntity> parseVideos(JsonObject data) {

		ArrayList<VideoEntity> videoList = new ArrayList<VideoEntity>();
		DBHelperVideoDownload dbHelperVideoDownload = DBHelperVideoDownload
				.getInstance();
		
		//第一次启动APP把状态 改回 未下载
		if(HSApplication.getDownloadQueue().size()==0){
			dbHelperVideoDownload.resetPendingDownloads();

		}
		
		for (JsonObject video : data.getList()) {
			VideoEntity videoEntity = new VideoEntity();
			videoEntity.setLikeCount(video
					.getInt("like_count"));
			videoEntity.setDislikeCount(video
					.getInt("dislike_count"));
			videoEntity.setHasLike(video.getInt("has_like"));

			videoEntity.setMessage(video.get("message"));
			videoEntity
					.setAction(video.get("action"));
			videoEntity.setActionUrl(video
					.get("action_url"));

			// Author, team and video count come from the top-level reply, so every entity in one
			// parse gets the same values.
			videoEntity.setAuthorUid(data.get("uid"));
			videoEntity
					.setAuthorName(data.get("name"));

			videoEntity.setAuthorImage(data.get("image"));
			videoEntity.setTeamName(data
					.get("team_name"));
			videoEntity.setVideoCount(data.getList().size());

			String videoId = video.get("video_id");
			videoEntity.setVideoId(videoId);

			JsonObject extend = video
					.getJsonObject("extend");
			if (extend != null) {
				videoEntity.setExtendAction(extend.get("action"));
				videoEntity.setExtendActionUrl(extend.get("action_url"));
				videoEntity.setExtendColor(extend.getColor("color"));
				videoEntity.setExtendTitle(extend.get("title"));
				videoEntity.setReplyCount(extend.get("reply_count"));
			}
			videoEntity.setPreUrl(video.getJsonObject("pre_url"));
			videoEntity.setNormalUrl(video
					.getJsonObject("normal_url"));
			videoEntity.setSufUrl(video.getJsonObject("suf_url"));
			videoEntity.setName(video.get("name"));

			videoEntity.setWaterHide(video.getInt("water_hide"));
			videoEntity.setWaterShow(video.getInt("water_show"));
			videoEntity.setWaterColors(video.getStringList("water_colors"));
			videoEntity.setImage(video.get("image"));
			videoEntity.setIsLive(video.getInt("is_live"));

			int auditionTime = video.getInt("audition_time");
			// The server value is multiplied by 1000 before storing, for example 30 becomes 30000.
			videoEntity.setAuditionTime(auditionTime * 1000);

			// These defaults, progress 0 and state 1, apply when the database has no row for the
			// video or when its stored file was removed below.
			int progress = 0;
			int downloadState = 1;
			// 从数据库取出下载相关信息
			Cursor cursorVideodownload = dbHelperVideoDownload
					.queryVideoProgress(videoId);

			// Only the first row is read. When its videoPath differs from normal_url's "url", the
			// row and the local file are deleted and the defaults are kept.
			if (cursorVideodownload != null
					&& cursorVideodownload.moveToNext()) {
				String localPath = cursorVideodownload.getString(cursorVideodownload
						.getColumnIndex("videoPath"));
				//如果服务器给的地址有变更
				if(!videoEntity.getNormalUrl().get("url").equals(localPath)){
					//删除数据库内视频
					dbHelperVideoDownload.deleteVideo(videoId);
					//删除本地视频
					Utils.deleteLocalVideo(videoId,true);
				}else{
					progress = cursorVideodownload.getInt(cursorVideodownload
							.getColumnIndex("videoProgress"));

					downloadState = cursorVideodownload
							.getInt(cursorVideodownload.getColumnIndex("downloadState"));
					
				}
			}

			// The cursor is closed whether or not a row matched.
			if (cursorVideodownload != null) {
				cursorVideodownload.close();
			}

			videoEntity.setProgress(progress);
			videoEntity.setSpaceSize(0); // 占用空间大小
			videoEntity.setPercentage(0L);// 百分比
			videoEntity.setDownloadState(downloadState);// 下载状态

			videoEntity.setCanDownload(video.getBool("is_download"));
			videoList.add(videoEntity);
		}

		return videoList;

	}

	class ReadDataThread extends Thread {
		private JsonObject jsonData;

		ReadDataThread(JsonObject jsonData) {
			this.jsonData = jsonData;
		}

		@Override
		public void run() {
			super.run();
			// The result goes to messageHandler as message 4, so the adapter and views are changed
			// only inside handleMessage.
			messageHandler.obtainMessage(4, parseVideos(jsonData)).sendToTarget();
		}

	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs it, here the
	 * one creating the fragment.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 4:
				// Each delivery replaces the adapter with a new one built from the fresh list. An
				// empty or null list shows the empty view instead.
				videoList = (ArrayList<VideoEntity>) msg.obj;
				if(videoList != null && videoList.size() > 0){
					videoAdapter = new VideoListAdapter(getActivity(),
							videoList, playListener);
					mCourseListView.setAdapter(videoAdapter);
					mSwipeLayout.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
				}else {
					mSwipeLayout.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
				}
				
				break;

			}
		}

	};

	private HttpHelper.HttpListener responseListener = new HttpHelper.HttpListener() {

		@Override
		public boolean onError(JsonObject data, int method, boolean netError) {

			return false;
		}

		@Override
		public boolean onFinish(int method) {

			hideLoading();
			return false;
		}

		@Override
		public void onSuccess(JsonObject data, int method) {
			// Ids 1 from loadData and 2 from loadPage both go to onDataLoaded; any other id is
			// ignored.
			switch (method) {
			case 1:
			case 2:
				onDataLoaded(data);
				break;
			}
		}

	};

	@Override
	protected void lazyLoad() {
		// This runs at most once, and only after onCreateView has set viewCreated while the
		// fragment is visible. It is what gives courseVideoUrl a value.
		if (!viewCreated || !needLoad || !visible )
		{		
			return;
		}
		String uid = getArguments().getString("uid");
		
			
		courseVideoUrl = new UrlHelper("course/video");
		courseVideoUrl.addParam("course_id", uid);
		loadData(courseVideoUrl);
	
		needLoad = false;
	}

	@Override
	public void loadData(boolean force) {
		
		showRefreshing();
		HttpHelper httpHelper = new HttpHelper(1, getActivity());
		currentPage = 1;
		// The keyword is read from the search box on each load, so an empty box sends an empty
		// keyword.
		courseVideoUrl.addParam("data_ver",0);
		String keyWord = mseachVideo.getText().toString();
		courseVideoUrl.addParam("keyword", keyWord);
		
		httpHelper.request(courseVideoUrl, responseListener);
		// Setting the adapter again resets the spinner to the first entry, which matches
		// currentPage being reset to 1 above.
		mSpinner.setAdapter(pageAdapter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registration here is paired with unregistering in onDestroyView, so each created view
		// registers exactly once.
		EventBus.getDefault().register(this); 
		View view = inflater.inflate(R.layout.fragment_course_catalog,
				container, false);
		ButterKnife.bind(this, view);

		initViews(view);
		viewCreated = true;
		return view;
	}

	@Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
   
        super.onDestroyView();
        EventBus.getDefault().unregister(this);  
    }
	

    /**
	 * 更新下载状态
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEventMainThread(DownloadEvent downloadEvent) {
		if(videoAdapter != null){
			videoAdapter.updateDownloadState(downloadEvent);
		}
	
	}
	@OnClick(R.id.seach_but)
	void seachvideo(){
		// lazyLoad runs first so that courseVideoUrl gets a value if it has not run yet. Once it
		// has run, it returns at once.
		lazyLoad();
		mEmptyView.setVisibility(View.GONE);
		mSwipeLayout.setVisibility(View.VISIBLE);
		loadData(true);
		// The keyboard is closed using the search box's window token after the reload starts.
		InputMethodManager inputManager =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(mseachVideo.getWindowToken(), 0);
	}

	

	@Override
	public void hideLoading() {
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
		}
		hideRefreshing();
	}

}
