/*
 * Wraps Glide so screens can load images into views, preload or download them, and fetch raw
 * bitmaps. The loadImage family chains down to loadImageWithPlaceholderAndError, which resolves
 * the model to a full URL and shows a no-image drawable instead of loading when the device is off
 * Wi-Fi and the app's image setting is off. The file, fragment, preload, download and raw-URL
 * methods skip that check and use their argument as given. Each request is bound to the context or
 * fragment passed to Glide.with.
 */
package com.zalsaro.common.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.util.Utils;

import java.io.File;

public class AppImageLoader {
	/**
	 * 设置自定义图片加载
	 */
	public interface OnCustomImage {
		void customize(RequestBuilder<Drawable> builder);
	}

	static public void loadImage(Context context, ImageView imageView, Object model) {
		// Uses default_image as both placeholder and error image.
		loadImageWithPlaceholder(context, imageView, model, R.drawable.default_image);
	}

	static public void loadImageWithPlaceholder(Context context, ImageView imageView, Object model, @DrawableRes int placeholderResourceId) {
		// The error image defaults to the placeholder.
		loadImageWithPlaceholderAndError(context, imageView, model, placeholderResourceId, placeholderResourceId);
	}

	static public void loadImageWithPlaceholderAndError(Context context, ImageView imageView, Object model, @DrawableRes int placeholderResourceId, @DrawableRes int errorResourceId) {
		// Any null argument makes the call do nothing, leaving whatever the view already shows.
		if (model != null && imageView != null && context != null) {
			if (!Utils.isWifi() && !HSApplication.isShowImage()) {
				imageView.setImageResource(R.drawable.no_image_mode);
			} else {
				RequestOptions options = new RequestOptions()
						.dontAnimate()
						.placeholder(placeholderResourceId)
						.error(errorResourceId);
				// model.toString() is resolved through Utils.getFullUrl, so a relative path
				// becomes a full URL; dontAnimate shows the result without a fade.
				Glide.with(context)
						.load(Utils.getFullUrl(model.toString()))
						.apply(options)
						.into(imageView);
			}
		}
	}

	static public void loadImageCustomized(Context context, ImageView imageView, Object model, OnCustomImage onCustomImage) {
		if (model != null && imageView != null && context != null) {
			if (!Utils.isWifi() && !HSApplication.isShowImage()) {
				imageView.setImageResource(R.drawable.no_image_mode);
			} else {
				RequestOptions options = new RequestOptions()
						.dontAnimate();
				RequestBuilder<Drawable> builder = Glide.with(context)
						.load(Utils.getFullUrl(model.toString()))
						.apply(options);
				// The callback receives the builder before into() runs, so it can add
				// placeholders, transforms or other options; with a null callback only dontAnimate
				// applies.
				if (onCustomImage != null) {
					onCustomImage.customize(builder);
				}
				builder.into(imageView);
			}
		}
	}

	static public void preloadImage(Context context, String imageUrl) {
		if (context != null && !TextUtils.isEmpty(imageUrl)) {
			// RESOURCE keeps the decoded result in the disk cache, and preload() fetches it
			// without any target view.
			Glide.with(context)
					.load(imageUrl)
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
					.preload();
		}
	}

	/**
	 * 设置自定义图片加载
	 */
	public interface OnCustomImageBitmap {
		void customize(RequestBuilder<Bitmap> builder);
	}

	/**
	 * 下载完成或下载失败后的回调
	 */
	public interface OnGetBitmap {
		/**
		 * fetchBitmap does not read the boolean results.
		 */
		boolean onBitmapReady(Bitmap bitmap);
		boolean onLoadFailed(Drawable drawable);
	}

	static public void fetchBitmap(Context context, final String imageUrl, final @DrawableRes int errorResourceId, final OnGetBitmap callback) {
		if (context != null && !TextUtils.isEmpty(imageUrl) && callback != null) {
			// DiskCacheStrategy.NONE means the bitmap is neither read from nor written to the disk
			// cache.
			Glide.with(context)
					.asBitmap()
					.load(imageUrl)
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).error(errorResourceId))
					.into(new SimpleTarget<Bitmap>(){
						@Override
						public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
							callback.onBitmapReady(bitmap);
						}

						@Override
						public void onLoadFailed(Drawable errorDrawable) {
							super.onLoadFailed(errorDrawable);
							// The error drawable is the one errorResourceId names.
							callback.onLoadFailed(errorDrawable);
						}
					});
		}
	}

	static public void loadImageUrl(Context context, String url, ImageView iView) {
		if (context != null && !TextUtils.isEmpty(url)) {
			// Unlike loadImage, this applies no Wi-Fi check, no placeholder and no URL resolution.
			Glide.with(context)
					.load(url)
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
					.into(iView);
		}
	}

	static public void pauseRequests(Context context) {
		// Affects only the requests of the manager tied to this context.
		Glide.with(context).pauseRequests();
	}

	static public void resumeRequests(Context context) {
		Glide.with(context).resumeRequests();
	}

	static public void downloadFile(Context context, String url, final SimpleTarget<File> simpleTarget) {
		if (context != null && !TextUtils.isEmpty(url)) {
			// downloadOnly hands the target the downloaded source file rather than a decoded
			// image.
			Glide.with(context)
					.load(url)
					.downloadOnly(simpleTarget);
		}
	}

	static public void loadFile(Context context, ImageView iView, File file) {
		if (context != null) {
			Glide.with(context)
					.load(file)
					.into(iView);
		}
	}

	static public void loadFileWithPlaceholder(Context context, ImageView iView, File file, @DrawableRes int placeholderResourceId) {
		if (context != null) {
			RequestOptions options = new RequestOptions()
					.placeholder(placeholderResourceId);
			Glide.with(context)
					.load(file)
					.apply(options)
					.into(iView);
		}
	}

	static public void loadFileCustomized(Context context, ImageView iView, File file, @DrawableRes int placeholderResourceId, OnCustomImageBitmap onCustomImage) {
		if (context != null) {
			RequestOptions options = new RequestOptions()
					.placeholder(placeholderResourceId);
			// asBitmap makes the builder, and so the customizer, work with Bitmap rather than
			// Drawable.
			RequestBuilder<Bitmap> builder = Glide.with(context)
					.asBitmap()
					.load(file)
					.apply(options);
			if (onCustomImage != null) {
				onCustomImage.customize(builder);
			}
			builder.into(iView);
		}
	}

	static public void loadImageForFragment(Fragment fragment, ImageView iView, Object obj) {
		if (fragment != null) {
			// Binding to the fragment ties the request to its lifecycle, and obj is passed on
			// unresolved and unchecked.
			Glide.with(fragment)
					.load(obj)
					.into(iView);
		}
	}

	static public void loadImage(ImageView iView, Object obj) {
		// Takes the context from the view, so iView must not be null.
		loadImage(iView.getContext(), iView, obj);
	}

	static public void loadImageWithPlaceholder(ImageView iView, Object obj, @DrawableRes int placeholderResId) {
		loadImageWithPlaceholder(iView.getContext(), iView, obj, placeholderResId);
	}

	static public void loadImageWithPlaceholderAndError(ImageView iView, Object obj, @DrawableRes int placeholderResId, @DrawableRes int errorResId) {
		loadImageWithPlaceholderAndError(iView.getContext(), iView, obj, placeholderResId, errorResId);
	}


	/**
	 * 根据url文件后缀判断图片或者gif图片解析
	 */
	public static void loadImageOrGif(Context ctx, String url, final ImageView imageView) {
		if (ctx != null) {
			// url must be non-null, and the suffix test is case-sensitive, so ".GIF" takes the
			// normal image path. GIFs are downloaded whole and shown by file URI, bypassing the
			// Wi-Fi check.
			if (url.endsWith(".gif")) {//gif
				downloadFile(ctx, url, new SimpleTarget<File>() {
					@Override
					public void onResourceReady(File resource, Transition<? super File> transition) {
						// 直接传递gif文件的uri给imageView显示
						imageView.setImageURI(Uri.fromFile(resource));
					}
				});
			} else {
				loadImage(ctx, imageView, url);
			}
		}
	}
}
