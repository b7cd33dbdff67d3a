/*
 * Turns a parsed question, a list of span objects, into child views stacked in a container: video
 * spans become tappable cover images, code spans become WebViews showing generated HTML, picture
 * spans become images that open a full-screen gallery, and anything else is shown as styled text.
 * render first gathers every picture URL so that each picture's click can pass the whole set, then
 * walks the list again in order, adding one view per item. The builder holds only a context and
 * text settings, so one instance can render several containers.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.TagHelper;
import com.zalsaro.ui.activity.general.FullImageBaseViewActivity;
import com.zalsaro.ui.activity.study.course.VideoPlayActivity;
import com.zalsaro.util.CodeUtils;
import com.zalsaro.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionViewBuilder {
	private Context context;
	/**
	 * Text size in scaled pixels, since setTextSize(float) reads it as sp; the two-argument
	 * constructor replaces the 18 default.
	 */
	private float textSize = 18f;
	/**
	 * Extra space added between text lines, passed as the add argument of setLineSpacing with a
	 * multiplier of 1.
	 */
	private int lineSpacing = 10;

	public QuestionViewBuilder(Context context) {
		this.context = context;
	}

	public QuestionViewBuilder(Context context, float textSize) {
		this(context);
		this.textSize = textSize;
	}

	public void render(ViewGroup container, List<Object> items) {
		render(container, items, null);
	}

	/**
	 * Empty or null input hides the container instead of leaving stale views, and a null container
	 * is ignored. The listener, when given, is attached only to text items, not to images or code.
	 */
	public void render(ViewGroup container, List<Object> items, View.OnClickListener l) {
		if (container == null
				|| items == null
				|| items.size() == 0) {
			if (container != null)
				container.setVisibility(View.GONE);
			return;
		}

		// 清空所有,防止重复显示
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		// Collected in a separate pass before any view is built, so a picture near the top still
		// opens a gallery that holds the pictures after it.
		final ArrayList<String> imageUrls = new ArrayList<String>();
		for (Object o : items) {
			if (o instanceof TagHelper.PictureSpan) {
				imageUrls.add(Utils.getFullUrl(((TagHelper.PictureSpan) o).url));
			}
		}
		for (Object o : items) {
			if (o instanceof TagHelper.VideoSpan) {
				ImageView imageView = new ImageView(context);

				LinearLayout.LayoutParams args = new LinearLayout.LayoutParams(
						context.getResources().getDimensionPixelSize(R.dimen.picture_span_width),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				args.gravity = Gravity.CENTER_HORIZONTAL;
				args.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_large), 0, context.getResources().getDimensionPixelSize(R.dimen.margin_large));
				imageView.setLayoutParams(args);
				imageView.setAdjustViewBounds(true);

				// 格式: 封面||视频地址||名称
				final String[] parts = ((TagHelper.VideoSpan) o).content.split("\\|\\|");
				// With no separator, the whole content is taken as the cover URL and parts has one
				// element.
				final String firstFrame = Utils.getFullUrl(parts[0]);
				AppImageLoader.loadImage(context, imageView, firstFrame);

				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Playback needs both the URL and the name: for "c.jpg||v.mp4" parts has
						// two elements, so tapping does nothing.
						if (parts.length > 2) {
							Intent intent = new Intent(context, VideoPlayActivity.class);
							intent.putExtra("name", parts[2]);
							intent.putExtra("url", parts[1]);
							context.startActivity(intent);
						}
					}
				});
				container.addView(imageView);

			} else if (o instanceof TagHelper.CodeSpan) {

				// The WebView comes from a layout, and its wrapper view is what gets added to the
				// container.
				View view = LayoutInflater.from(context).inflate(R.layout.web_view, null);
				WebView webview = (WebView) view.findViewById(R.id.webview);
				webview.getSettings().setDefaultTextEncodingName("UTF-8");
				WebSettings webSettings = webview.getSettings();
				//设置WebView属性，能够执行Javascript脚本
				webSettings.setJavaScriptEnabled(true);
				//设置可以支持缩放
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				//设置不显示缩放控件
				webSettings.setDisplayZoomControls(false);
				//使用宽视口
				webSettings.setUseWideViewPort(true);
				//设置网页加载的布局算法
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

				// The code text is unescaped before CodeUtils builds the HTML, and with a null
				// base URL the page loads as about:blank.
				webview.loadDataWithBaseURL(null, CodeUtils.toHtml(Utils.unescapeText(((TagHelper.CodeSpan) o).code)), "text/html", "UTF-8", null);

				container.addView(view);

			} else if (o instanceof TagHelper.PictureSpan) {
				ImageView imageView = new ImageView(context);

				LinearLayout.LayoutParams args = new LinearLayout.LayoutParams(
						context.getResources().getDimensionPixelSize(R.dimen.picture_span_width),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				args.gravity = Gravity.CENTER_HORIZONTAL;
				args.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_large), 0, context.getResources().getDimensionPixelSize(R.dimen.margin_large));
				imageView.setLayoutParams(args);
				imageView.setAdjustViewBounds(true);

				final String imageUrl = Utils.getFullUrl(((TagHelper.PictureSpan) o).url);
				final String fileName = Utils.getFileName(imageUrl);
				// A cached file under this name with a .latex suffix is decoded directly, which
				// skips the image loader.
				String localPath = Utils.getCachePath() + fileName + ".latex";
				// 先检查本地文件
				if (new File(localPath).exists()) {
					BitmapFactory.Options bitmapfactoryoptions = new BitmapFactory.Options();
					bitmapfactoryoptions.inJustDecodeBounds = false;
					// RGB_565 uses two bytes per pixel instead of four and drops alpha, halving
					// memory for these images.
					bitmapfactoryoptions.inPreferredConfig = Bitmap.Config.RGB_565;
					imageView.setImageBitmap(BitmapFactory.decodeFile(localPath, bitmapfactoryoptions));
				} else {
					// 这里判断context的生命周期,防止错误加载图片
					if (context instanceof Activity) {
						Activity activity = (Activity) this.context;
						// && binds tighter than ||, so isDestroyed is checked only on API 17 and
						// above, where it exists. This return leaves render entirely, so this
						// picture and every later item are not added.
						if(activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
							return;
						}
					}
					AppImageLoader.loadImage(context, imageView, imageUrl);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer receives every picture URL from this render call, with the
						// clicked picture's URL as image_name.
						Intent intent = new Intent(context, FullImageBaseViewActivity.class);
						intent.putStringArrayListExtra("image_urls", imageUrls);
						intent.putExtra("image_in_sd", true);
						intent.putExtra("image_name", imageUrl);
						context.startActivity(intent);
					}
				});
				container.addView(imageView);
			} else {

				TextView textView = new TextView(context);
				textView.setLineSpacing(lineSpacing, 1.0f);
				// Any item that is not one of the three span types must be a
				// SpannableStringBuilder, otherwise this cast throws ClassCastException.
				textView.setText((SpannableStringBuilder) o);
				textView.setTextSize(textSize);
				// LinkMovementMethod makes clickable spans in the text respond to taps.
				textView.setMovementMethod(LinkMovementMethod.getInstance());

				if (l != null) {
					textView.setOnClickListener(l);
				}
				container.addView(textView);
			}

		}

	}
}
