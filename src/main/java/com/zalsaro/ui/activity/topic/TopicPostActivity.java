/*
 * Lets the user write a new topic or edit an existing one, then posts it to the server. onCreate
 * reads the "is_edit" extra to pick the mode. Edit mode fills the fields from the intent. New-post
 * mode restores the saved draft, reads the post url and the two type notes from the "post_info"
 * JSON, and requests "topic/info" to show reward and answer-card details. validateAndSubmit checks
 * the input and calls submitPost. If the reply has state 102, the user picks a board in
 * SearchActivity, and onActivityResult posts again for each board chosen; any other state clears
 * the form and closes the screen.
 */
package com.zalsaro.ui.activity.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonUploadActivity;
import com.zalsaro.common.DraftCache;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

// 发布或编辑主题
public class TopicPostActivity extends CommonUploadActivity implements
		HttpHelper.HttpListener {

	private EditText titleEditText, contentEditText;

	private View uploadView;

	private String draftKeyPrefix;
	private boolean isEdit;
	private Button commitButton;
	private RadioButton askRadio, talkRadio;
	private String noteAsk, noteTalk;
	private TextView noteView;
	/**
	 * Set only by the two radio listeners, to "ask" or "talk". It stays null until one is checked,
	 * and validateAndSubmit refuses to submit while it is empty.
	 */
	private String noteType;
	/**
	 * In edit mode this is "topic/post". Otherwise it is the "url" field of post_info, and it
	 * stays null if that JSON fails to parse.
	 */
	private String postUrl;
	private String topicId;

	/**
	 * cardId and useCard are filled only from "answer_info" in the topic/info reply. Until then
	 * they are null and 0, and submitPost sends them as they are.
	 */
	private String cardId;
	private int useCard;

	private TextView answerPermissionView;
	private View payNormalLayout;
	private TextView rewardCountView;
	private TextView rewardTipView;

	/**
	 * Sends one post request to the given url, with the answer card, images, topic id and type
	 * collected on this screen. It is called once per board chosen in onActivityResult, so picking
	 * several boards sends several requests. The reply comes back to onSuccess or onFinish below.
	 */
	private void submitPost(String url) {
		String content = contentEditText.getText().toString();

		setSubmitting(true);
		UrlHelper urlHelper = new UrlHelper(url);
		urlHelper.addParam("title", titleEditText.getText().toString());
		urlHelper.addParam("content", content);
		urlHelper.addParam("card_id", cardId);
		urlHelper.addParam("use_card", useCard);
		urlHelper.addParam("images", getImages());
		// topicId is set only in edit mode, so a new post sends it as null.
		urlHelper.addParam("topic_id", topicId);
		urlHelper.addParam("note_type", noteType);

		HttpHelper httpHelper = new HttpHelper(getActivity());
		httpHelper.request(urlHelper, this);
	}

	private View addPayArea;
	@Override
	public int getLayoutId(){
		return R.layout.topic_post_view;
	}
	@Override
	public void onSuccess(final JsonObject data, int method) {
		hideLoading();
		int state = data.getInt("state");
		// State 102 keeps the form filled so that submitPost can read it again. The dialog opens a
		// single-choice SearchActivity with the reply's action_url, and the chosen board comes
		// back through onActivityResult.
		if (state == 102) {
			new CustomDialog.Builder(this).setNegativeButton(R.string.cancel, null)
					.setMessage(data.get("msg"))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(TopicPostActivity.this,
									SearchActivity.class);
							intent.putExtra("isSingle", true);
							intent.putExtra("title", "请选择版面");
							intent.putExtra("url", data.get("action_url"));

							startActivityForResult(intent, 0);
						}
					}).create().show();
		} else {
			// Any other state counts as done. The fields are cleared before finish, so the onStop
			// that follows saves empty text to the draft rather than the posted text.
			clearImages();
			titleEditText.setText(null);
			contentEditText.setText(null);

			CustomToast.show(data.get("msg"));
			setResult(RESULT_OK);
			// Only new posts clear the draft, because edit mode neither reads nor writes it.
			if (!isEdit) {
				clearDraft();
			}
			finish();

			// The event is posted sticky with code 39, so a subscriber that registers after this
			// screen closes still receives it.
			EventBus.getDefault().postSticky(
					new CommenEvent<Object>(39));
		}

	}

	@Override
	public boolean onFinish(int method) {
		hideLoading();
		return false;
	}

	@Override
	public boolean onError(JsonObject data, int method, boolean netError) {
		return false;
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public void setupDraftKey() {
		draftKeyPrefix = "topic_";
		setDraftKey(draftKeyPrefix);
	}

	@Override
	public void loadData(boolean showDialog) {
		super.loadData(showDialog);

		UrlHelper url = new UrlHelper("topic/info");
		HttpHelper httpHelper = new HttpHelper(this);
		httpHelper.request(url, new HttpHelper.HttpListener() {

			@Override
			public boolean onError(JsonObject data, int method,
					boolean netError) {
				return false;
			}

			@Override
			public boolean onFinish(int method) {
				hideLoading();
				return false;
			}

			@Override
			public void onSuccess(final JsonObject data, int method) {
				JsonObject rewardData = data.getJsonObject("reward");
				// The reward block is shown only when the reply carries a "reward" object and is
				// hidden otherwise.
				if (rewardData != null) {
					payNormalLayout.setVisibility(View.VISIBLE);

					rewardCountView.setText(rewardData.get("reward_count"));
					rewardTipView.setText(rewardData.getHtml("reward_tip"));
				} else {
					payNormalLayout.setVisibility(View.GONE);
				}

				final JsonObject answerInfo = data
						.getJsonObject("answer_info");
				// A present "answer_info" supplies the card values that submitPost sends. Its
				// title becomes a link that passes action and action_url to Utils.startAction.
				if (answerInfo != null) {
					answerPermissionView.setVisibility(View.VISIBLE);
					cardId = answerInfo.get("card_id");
					useCard = answerInfo.getInt("use_card");
					answerPermissionView.setText(answerInfo
							.getHtml("title"));

					answerPermissionView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Utils.startAction(
											TopicPostActivity.this.getActivity(),
											answerInfo.get("action"),
											answerInfo
													.get("action_url"));
								}
							});

				} else {
					answerPermissionView.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is handled here. A null intent or an empty "selectResult" list sends
		// nothing, and each selected board's url gets its own submitPost call.
		if (data != null) {
			ArrayList<SelectResult> results = data
					.getParcelableArrayListExtra("selectResult");

			if (results != null && results.size() > 0) {
				for (SelectResult result : results) {
					submitPost(result.getUrl());
				}
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_post_new_topic);

		titleEditText = (EditText) findViewById(R.id.title);
		titleEditText.setVisibility(View.VISIBLE);
		contentEditText = (EditText) findViewById(R.id.content);
		uploadView = findViewById(R.id.upload_view);
		commitButton = (Button) findViewById(R.id.bt_commit);
		askRadio = (RadioButton) findViewById(R.id.rb_ask);
		talkRadio = (RadioButton) findViewById(R.id.rb_talk);
		noteView = (TextView) findViewById(R.id.tv_note);
		answerPermissionView = (TextView) findViewById(R.id.tv_answer_permission);
		payNormalLayout = findViewById(R.id.layout_pay_normal);
		addPayArea = findViewById(R.id.ll_add_pay_area);
		rewardCountView = (TextView) findViewById(R.id.tv_add_pay_content);
		rewardTipView = (TextView) findViewById(R.id.tv_add_pay_default);

		isEdit = getIntent().getBooleanExtra("is_edit", false);
		// Edit mode fills the fields from the intent and posts to "topic/post" with topic_id. It
		// never reads the drafts, and onStop does not write the edited text to them.
		if (isEdit) {
			setTitle("编辑主题");

			String title = getIntent().getStringExtra("title");
			String message = getIntent().getStringExtra("value");

			titleEditText.setText(title);
			// The "value" extra is parsed as HTML for display. submitPost later sends
			// getText().toString(), which is the plain text without markup.
			contentEditText.setText(Html.fromHtml(message));

			topicId = getIntent().getStringExtra("topic_id");

			postUrl = "topic/post";

			String images = getIntent().getStringExtra("images");
			setImages(images);

		} else {
			titleEditText.setText(DraftCache
					.get(draftKeyPrefix + "title"));
			contentEditText.setText(DraftCache
					.get(draftKeyPrefix + "content"));

			final String postInfo = getIntent().getStringExtra("post_info");
			// If post_info does not parse, the JSONException is only printed, and postUrl, noteAsk
			// and noteTalk stay null.
			try {
				JSONObject jsonObject = new JSONObject(postInfo);
				final JsonObject jsonObj = new JsonObject(
						jsonObject);
				postUrl = jsonObj.get("url");

				String message = jsonObj.get("message");
				if (!TextUtils.isEmpty(message)) {
					showMessage(message, true, true);
				}

				noteAsk = jsonObj.get("note_ask");
				noteTalk = jsonObj.get("note_talk");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only new posts request topic/info here; edit mode does not call loadData from this
			// method.
			loadData(true);

		}

		askRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Unchecked events are ignored, so the button that becomes checked alone sets
				// noteType and shows its matching note.
				if (isChecked) {
					noteType = "ask";
					noteView.setVisibility(View.VISIBLE);
					noteView.setText(noteAsk);
				}
			}
		});

		talkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					noteType = "talk";
					noteView.setVisibility(View.VISIBLE);
					noteView.setText(noteTalk);
				}
			}
		});

		// The title-bar button and the commit button run the same validation.
		setRightButton(R.string.submit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSubmit();
			}
		});
	}

	/**
	 * The checks run in this order: the title is required, the content may be empty only when
	 * images are attached, the type is required, and uploads must have finished. showLoading is
	 * undone by hideLoading in onSuccess or onFinish.
	 */
	private void validateAndSubmit() {

		// TextUtils.isEmpty tests only for length 0, so a title made of spaces passes this check.
		if (TextUtils.isEmpty(titleEditText.getText())) {
			CustomToast.show(R.string.post_empty_title);
		} else if (TextUtils.isEmpty(contentEditText.getText().toString())
				&& TextUtils.isEmpty(getImages())) {
			CustomToast.show(R.string.post_empty_content);
		} else if (TextUtils.isEmpty(noteType)) {
			new CustomDialog.Builder(this)
					.setMessage("请根据界面提示选择正确的帖子类别")
					.setPositiveButton("确定", null).create().show();
		} else {
			if (isUploading()) {
				CustomToast.show(R.string.toast_is_uploading);
			} else {
				showLoading();
				submitPost(postUrl);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name here matches the one passed to onPageStart in onResume, so each visible
		// stretch is tracked as one page view.
		MobclickAgent.onPageEnd("TopicPostActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TopicPostActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The draft is saved as plain text on every stop of a new post, and onCreate reads it
		// back as plain text.
		if (!isEdit) {
			DraftCache.put(draftKeyPrefix + "title", titleEditText
					.getText().toString());
			DraftCache.put(draftKeyPrefix + "content", contentEditText
					.getText().toString());
		}
	}

}
