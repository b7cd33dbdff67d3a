package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.Md5FileNameGenerator;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.LeftTabActivity;
import com.zalsaro.ui.activity.MarkSectionListActivity;
import com.zalsaro.ui.activity.MessageBaseViewActivity;
import com.zalsaro.ui.activity.MessageManagerSettingActivity;
import com.zalsaro.ui.activity.MineMaterialActivity;
import com.zalsaro.ui.activity.ProxyShareActivity;
import com.zalsaro.ui.activity.PushListActivity;
import com.zalsaro.ui.activity.SurveyListActivity;
import com.zalsaro.ui.activity.general.FileManageActivity;
import com.zalsaro.ui.activity.general.NewsBaseViewActivity;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;
import com.zalsaro.ui.activity.home.word.RememberWordActivity;
import com.zalsaro.ui.activity.home.word.SearchWordActivity;
import com.zalsaro.ui.activity.home.word.WordBookActivity;
import com.zalsaro.ui.activity.mine.AboutUsActivity;
import com.zalsaro.ui.activity.mine.AccountDetailListActivity;
import com.zalsaro.ui.activity.mine.CacheManageActivity;
import com.zalsaro.ui.activity.mine.CorrectResultActivity;
import com.zalsaro.ui.activity.mine.DistributionWithdrawActivity;
import com.zalsaro.ui.activity.mine.ExamCardInfoActivity;
import com.zalsaro.ui.activity.mine.MineAccountActivity;
import com.zalsaro.ui.activity.mine.MineDistributionActivity;
import com.zalsaro.ui.activity.question.ExamActivity;
import com.zalsaro.ui.activity.question.MaterialManageActivity;
import com.zalsaro.ui.activity.question.PdfDisplayActivity;
import com.zalsaro.ui.activity.question.QuestionShowActivity;
import com.zalsaro.ui.activity.study.course.ChapterActivity;
import com.zalsaro.ui.activity.study.course.CourseDetailActivity;
import com.zalsaro.ui.activity.study.course.GoodsDetailActivity;
import com.zalsaro.ui.activity.study.course.GroupBookingListActivity;
import com.zalsaro.ui.activity.study.course.GroupBuyDetailActivity;
import com.zalsaro.ui.activity.study.course.MealDetailActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.activity.study.course.SeriesCourseActivity;
import com.zalsaro.ui.activity.study.course.VideoDetailActivity;
import com.zalsaro.ui.activity.study.studycenter.StudyCenterActivity;
import com.zalsaro.ui.activity.topic.GoodsStepActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivity;
import com.zalsaro.widget.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The app's shared helpers: the action router, the share panel, units and colours, server urls,
 * local folders and files, and text and date formatting.
 */
public class Utils {
    /** The request type the share report is answered with (the pages toast its msg or reload). */
    public static final int TYPE_SHARE_REPORT = 123456;

    /** The screen each server action opens; action_url goes in as extra "url". */
    private static final Map<String, Class<?>> ACTIONS = new HashMap<>();

    static {
        // Actions the app itself writes.
        ACTIONS.put("browser", WebBaseViewActivity.class);
        ACTIONS.put("article_detail", WebBaseViewActivity.class);
        ACTIONS.put("self", WebBaseViewActivity.class);
        ACTIONS.put("suggest", SuggestionActivity.class);
        ACTIONS.put("coupon", SearchListActivity.class);
        ACTIONS.put("my_distribution", MineDistributionActivity.class);
        ACTIONS.put("word_detail", RememberWordActivity.class);
        ACTIONS.put("gbuying_detail", GroupBuyDetailActivity.class);
        // Screens that are reached only through actions.
        ACTIONS.put("web", WebBaseViewActivity.class);
        ACTIONS.put("list", SearchListActivity.class);
        ACTIONS.put("search", SearchActivity.class);
        ACTIONS.put("news_detail", NewsBaseViewActivity.class);
        ACTIONS.put("file_manage", FileManageActivity.class);
        ACTIONS.put("left_tab", LeftTabActivity.class);
        ACTIONS.put("mark_section_list", MarkSectionListActivity.class);
        ACTIONS.put("message_detail", MessageBaseViewActivity.class);
        ACTIONS.put("message_setting", MessageManagerSettingActivity.class);
        ACTIONS.put("my_material", MineMaterialActivity.class);
        ACTIONS.put("proxy_share", ProxyShareActivity.class);
        ACTIONS.put("push_list", PushListActivity.class);
        ACTIONS.put("survey_list", SurveyListActivity.class);
        ACTIONS.put("search_word", SearchWordActivity.class);
        ACTIONS.put("word_book", WordBookActivity.class);
        ACTIONS.put("about_us", AboutUsActivity.class);
        ACTIONS.put("cache_manage", CacheManageActivity.class);
        ACTIONS.put("correct_result", CorrectResultActivity.class);
        ACTIONS.put("distribution_withdraw", DistributionWithdrawActivity.class);
        ACTIONS.put("my_account", MineAccountActivity.class);
        ACTIONS.put("account_record", AccountDetailListActivity.class);
        ACTIONS.put("exam_card", ExamCardInfoActivity.class);
        ACTIONS.put("exam", ExamActivity.class);
        ACTIONS.put("material_manage", MaterialManageActivity.class);
        ACTIONS.put("pdf_view", PdfDisplayActivity.class);
        ACTIONS.put("chapter", ChapterActivity.class);
        ACTIONS.put("question_show", QuestionShowActivity.class);
        ACTIONS.put("course_detail", CourseDetailActivity.class);
        ACTIONS.put("goods_detail", GoodsDetailActivity.class);
        ACTIONS.put("group_booking_list", GroupBookingListActivity.class);
        ACTIONS.put("meal_detail", MealDetailActivity.class);
        ACTIONS.put("series_course", SeriesCourseActivity.class);
        ACTIONS.put("video_detail", VideoDetailActivity.class);
        ACTIONS.put("study_center", StudyCenterActivity.class);
        ACTIONS.put("goods_step", GoodsStepActivity.class);
        ACTIONS.put("topic_detail", TopicBaseViewActivity.class);
    }

    // ---------------------------------------------------------------- A. action router

    /**
     * Opens the screen that action names, with actionUrl as extra "url". An empty or unknown
     * action does nothing.
     */
    public static void startAction(Context context, String action, String actionUrl) {
        startAction(context, action, actionUrl, null, null);
    }

    /**
     * As below; a request code given starts it for a result.
     */
    public static void startAction(Context context, String action, String actionUrl, Bundle bundle, JsonObject data, Integer... requestCode) {
        startAction(context, action, actionUrl, bundle, data, requestCode.length > 0, requestCode.length > 0 ? requestCode[0] : 0);
    }

    /**
     * As above, with extras from bundle and the item's "title" when the bundle gives none; with
     * forResult an activity starts it for a result under requestCode.
     */
    public static void startAction(Context context, String action, String actionUrl, Bundle bundle, JsonObject data, boolean forResult, int requestCode) {
        Class<?> target = TextUtils.isEmpty(action) ? null : ACTIONS.get(action);
        if (target == null) {
            MyLog.log("Utils", "no screen for action " + action);
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("url", actionUrl);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (data != null && !intent.hasExtra("title") && !TextUtils.isEmpty(data.get("title"))) {
            intent.putExtra("title", data.get("title"));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (forResult) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    // ---------------------------------------------------------------- B. share and sign-in

    /**
     * Shows the share panel for a "share/shareInfo" answer (title, content, url) at the bottom of
     * anchor's window. A platform hands the text to the system share sheet, then reports the share
     * with type and id; the answer reaches listener as request type 123456.
     */
    public static void showShareDialog(final Context context, View anchor, final JsonObject shareInfo, final HttpHelper.HttpListener listener, final String type, final String id) {
        View panel = LayoutInflater.from(context).inflate(R.layout.util_utils_share_panel, null);
        final PopupWindow popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        ((TextView) panel.findViewById(R.id.tv_share_panel_title)).setText(shareInfo.get("title"));
        View.OnClickListener onPlatform = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                int platform = v.getId() == R.id.tv_share_panel_moments ? 2 : 1;
                sendShare(context, shareInfo);
                reportShare(context, listener, type, id, platform, false);
            }
        };
        panel.findViewById(R.id.tv_share_panel_wechat).setOnClickListener(onPlatform);
        panel.findViewById(R.id.tv_share_panel_moments).setOnClickListener(onPlatform);
        panel.findViewById(R.id.tv_share_panel_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                ViewUtils.copyToClipboard(context, shareInfo.get("url"));
            }
        });
        panel.findViewById(R.id.tv_share_panel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shares straight to one platform (shareType 1 WeChat friends, 2 moments) and, once the share
     * completes, reports it as an unlocking share; the answer reaches listener as request type
     * 123456. A cancelled or failed share reports nothing.
     */
    public static void shareToUnlock(final Context context, JsonObject shareInfo, final int shareType, final HttpHelper.HttpListener listener, final String type, final String id) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(shareInfo.get("title"));
        params.setText(shareInfo.get("content"));
        params.setUrl(getFullUrl(shareInfo.get("url")));
        Platform platform = new Platform(shareType == 2 ? WechatMoments.NAME : Wechat.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                reportShare(context, listener, type, id, shareType, true);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        platform.share(params);
    }

    private static void sendShare(Context context, JsonObject shareInfo) {
        String text = shareInfo.get("title");
        if (!TextUtils.isEmpty(shareInfo.get("content"))) {
            text = text + "\n" + shareInfo.get("content");
        }
        if (!TextUtils.isEmpty(shareInfo.get("url"))) {
            text = text + "\n" + getFullUrl(shareInfo.get("url"));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.util_utils_share_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void reportShare(Context context, HttpHelper.HttpListener listener, String type, String id, int platform, boolean unlock) {
        UrlHelper url = new UrlHelper("share/report");
        url.addParam("type", type);
        url.addParam("id", id);
        url.addParam("platform", platform);
        if (unlock) {
            url.addParam("unlock", 1);
        }
        new HttpHelper(TYPE_SHARE_REPORT, context).request(url, listener);
    }

    /** Signs in with a third-party platform (WeChat). */
    public static void authorize(String platformName, PlatformActionListener listener) {
        Platform platform = new Platform(platformName);
        platform.setPlatformActionListener(listener);
        platform.authorize();
    }

    // ---------------------------------------------------------------- C. units, colours, screen

    /** dp to whole pixels, rounded to the nearest. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(HSApplication.getAppContext(), colorRes);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // ---------------------------------------------------------------- D. urls and images

    /** A server path completed with Const.BASE_URL; absolute urls, file paths and "" stay. */
    public static String getFullUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("/") || url.startsWith("file:")) {
            return url;
        }
        return Const.BASE_URL + "/" + url;
    }

    /** The urls of a comma-joined list, completed; "" or null gives an empty list. */
    public static ArrayList<String> splitImageUrls(String joined) {
        ArrayList<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(joined)) {
            return urls;
        }
        for (String part : joined.split(",")) {
            if (!TextUtils.isEmpty(part.trim())) {
                urls.add(getFullUrl(part.trim()));
            }
        }
        return urls;
    }

    /** The last path segment of a url, without its query. */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The name a url's file is cached under (the MD5 of the url). */
    public static String toCacheKey(String url) {
        return Md5FileNameGenerator.getInstance().generate(url == null ? "" : url);
    }

    /** A picture file decoded at no more than about 1024 pixels a side, or null. */
    public static Bitmap loadQrImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 1024 || options.outHeight / sample > 1024) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes bitmap as a PNG to path and returns path, or "" when it could not be written. */
    public static String saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException | NullPointerException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- E. folders and files

    /** The storage roots: 0 the primary external storage, 1 the volume holding the app's files. */
    public static SparseArray<String> getStoragePaths() {
        SparseArray<String> paths = new SparseArray<>();
        paths.append(0, Environment.getExternalStorageDirectory().getPath());
        File files = HSApplication.getAppContext().getExternalFilesDir(null);
        if (files != null && files.getPath().contains("/Android/data/")) {
            paths.append(1, files.getPath().substring(0, files.getPath().indexOf("/Android/data/")));
        }
        return paths;
    }

    /** A folder of the app's external files, created, ending in '/'. */
    private static String appDir(String name) {
        File base = HSApplication.getAppContext().getExternalFilesDir(null);
        if (base == null) {
            base = HSApplication.getAppContext().getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /** The folder of cached images, ending in '/'. */
    public static String getImageCacheDir() {
        return appDir("images");
    }

    /** The folder of question packages and their pictures (".latex"), ending in '/'. */
    public static String getCachePath() {
        return appDir("latexs");
    }

    /** The folder downloaded videos are saved in, on the volume holding the app's files as the cache screen counts it, ending in '/'. */
    public static String getDownloadDir() {
        SparseArray<String> paths = getStoragePaths();
        // the primary volume, when picked in StorageSelectActivity, keeps the videos in its own folder
        if (PrefHelper.getString("key_storage_path").equals(paths.get(0))) {
            new File(getOldDownloadDir()).mkdirs();
            return getOldDownloadDir();
        }
        if (paths.size() < 2) {
            return appDir(".temp");
        }
        File dir = new File(paths.get(1) + "/Android/data/" + HSApplication.getAppContext().getPackageName() + "/files/.temp");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /** Where earlier versions kept downloaded videos: the primary storage's app folder, ending in '/'. */
    public static String getOldDownloadDir() {
        return getStoragePaths().get(0) + "/" + HSApplication.getAppContext().getPackageName() + "/.temp/";
    }

    /** The second place a downloaded video may be: the app's internal files, ending in '/'. */
    public static String getReserveDownloadDir() {
        File dir = new File(HSApplication.getAppContext().getFilesDir(), ".temp");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    /** The file name a video is downloaded under. */
    public static String getVideoFileName(String videoId) {
        return videoId + ".hs";
    }

    /** Deletes a video's downloaded file; withOldCopy also deletes one kept by an earlier version. */
    public static void deleteLocalVideo(String videoId, boolean withOldCopy) {
        new File(getDownloadDir() + getVideoFileName(videoId)).delete();
        new File(getReserveDownloadDir() + getVideoFileName(videoId)).delete();
        if (withOldCopy) {
            new File(getOldDownloadDir() + getVideoFileName(videoId)).delete();
        }
    }

    /** The folder for temporary pictures (camera shots), ending in '/'. */
    public static String getTempDir() {
        return appDir("temp");
    }

    /** The folder of downloaded materials, one sub-folder per material, ending in '/'. */
    public static String getMaterialDir() {
        return appDir("materials");
    }

    /** The size in bytes of a file or of everything under a folder; 0 when it is missing. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** A byte count as B, KB, MB or GB with up to two decimals, e.g. "1.5MB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(size) + units[unit];
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The MIME type of a file by its extension, "*&#47;*" when unknown. */
    public static String getMimeType(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }

    /** Extracts a zip file into destDir; entries that would leave destDir are skipped. */
    public static void unzip(File zip, String destDir) {
        File dest = new File(destDir);
        dest.mkdirs();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            MyLog.log("Utils", "unzip failed: " + e);
        }
    }

    /** Whether external storage is mounted. */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether the app's folders can be written; says so when they cannot. */
    public static boolean isStorageAvailable() {
        File dir = new File(getCachePath());
        if (dir.isDirectory() && dir.canWrite()) {
            return true;
        }
        CustomToast.show(R.string.util_utils_storage_unavailable);
        return false;
    }

    // ---------------------------------------------------------------- F. network

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) HSApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- G. text and dates

    /** text cut to max characters with suffix added when it was longer; null gives "". */
    public static String ellipsize(String text, int max, String suffix) {
        if (text == null) {
            return "";
        }
        return text.length() > max ? text.substring(0, max) + suffix : text;
    }

    /** A unix time in seconds as "yyyy-MM-dd"; "" when it is not a positive number. */
    public static String formatDate(String unixSeconds) {
        try {
            long seconds = Long.parseLong(unixSeconds.trim());
            return seconds > 0 ? formatDate(new Date(seconds * 1000), "yyyy-MM-dd") : "";
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /** A date as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** A "yyyy-MM-dd HH:mm:ss" date shown as formatTime(long) does; other text stays as it is. */
    public static String formatTime(String dateText) {
        try {
            return formatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateText).getTime());
        } catch (ParseException | NullPointerException e) {
            return dateText == null ? "" : dateText;
        }
    }

    /** A time in milliseconds for a list: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return formatDate(new Date(millis), pattern);
    }

    /** Replaces the HTML entities &lt; &gt; &quot; &#39; &nbsp; and &amp; with their characters. */
    public static String unescapeText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /**
     * Styles a tag: bg's shape gets a 1px border in color; solid fills it with color and makes the
     * text white, otherwise the text takes color.
     */
    public static void setTagStyle(Context context, TextView textView, int bg, int color, boolean solid) {
        Drawable drawable = ContextCompat.getDrawable(context, bg);
        GradientDrawable shape;
        if (drawable instanceof GradientDrawable) {
            shape = (GradientDrawable) drawable.mutate();
        } else {
            shape = new GradientDrawable();
            shape.setCornerRadius(dp2px(context, 2));
        }
        shape.setStroke(1, color);
        shape.setColor(solid ? color : 0);
        textView.setBackground(shape);
        textView.setTextColor(solid ? 0xffffffff : color);
    }

    /** As above with a "#rrggbb" colour; an empty or bad colour keeps the text's own colour. */
    public static void setTagStyle(Context context, TextView textView, int bg, String color, boolean solid) {
        int value = textView.getCurrentTextColor();
        if (!TextUtils.isEmpty(color)) {
            try {
                value = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                MyLog.log("Utils", "bad tag colour " + color);
            }
        }
        setTagStyle(context, textView, bg, value, solid);
    }

    // ---------------------------------------------------------------- H. crypto

    /** A video file key decrypted with key (Encrypter.decrypt); "" when it cannot be decrypted. */
    public static String decryptKey(String key, String fileKey) {
        String plain = Encrypter.decrypt(key, fileKey);
        return plain == null ? "" : plain;
    }
}
