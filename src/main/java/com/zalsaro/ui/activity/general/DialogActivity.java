/*
 * Dialog-styled screen that asks whether to start the video downloads waiting in the application's
 * request map. The "type" extra picks the message: 0 shows the WiFi prompt, 1 shows the
 * not-on-WiFi string, and any other value keeps the layout's text. Download starts the queue and
 * restarts each waiting video from its database record, while cancel empties the map; both then
 * finish the screen.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.widget.CustomToast;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import java.util.Map;

public class DialogActivity extends Activity {
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View middleView;
    /**
     * The value -1 means no "type" extra was passed, which leaves the message as the layout set
     * it.
     */
    private int dialogType = -1;
    private DBHelperVideoDownload dbInstance;

    private void setupDialog() {
        if (dialogType == 0) {
            messageView.setText("当前处于WiFi网络环境！是否开启全部下载？");
        } else if (dialogType == 1) {
            messageView.setText(R.string.toast_not_wifi);
        }
        messageView.setGravity(Gravity.CENTER);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText("下载");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DownloadRequest> requestMap = HSApplication
                        .getDownloadRequests();

                // The queue is started even when no request is waiting.
                NoHttp.getDownloadQueueInstance().start();

                if (requestMap.size() > 0) {
                    for (String key : requestMap.keySet()) {
                        // Only keys containing ".hs" are handled, and the video id is the text
                        // before its first occurrence; for example, "v123.hs" gives "v123". Other
                        // keys are skipped.
                        int index = key.indexOf(".hs");
                        if (index == -1) {
                            continue;
                        }
                        String videoId = key.substring(0, index);
                        Cursor cursor = dbInstance.queryVideoInfo(videoId);
                        // The video must have a row in the download database, and its videoPath
                        // column becomes the download url. With no row, a toast asks for a manual
                        // download and the loop moves on to the next key.
                        if (cursor != null && cursor.moveToNext()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("from_detail", false);
                            String[] status = new String[3];
                            status[0] = String.valueOf(0);
                            status[1] = String.valueOf(1);
                            status[2] = videoId;
                            bundle.putStringArray("value", status);
                            String filePath = cursor.getString(cursor.getColumnIndex("videoPath"));
                            bundle.putString("url", filePath);
                            HSApplication.startDownload(bundle);
                        } else {
                            CustomToast.show("数据异常！请手动下载！");
                        }
                        // The cursor is closed whether or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                finish();
            }
        });
        middleView.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText("取消");
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DownloadRequest> requestMap = HSApplication
                        .getDownloadRequests();
                if (requestMap.size() > 0) {
                    for (String key : requestMap.keySet()) {
                        requestMap.remove(key);
                    }
                }
                finish();
            }
        });
        middleView.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText("取消");
        // Cancel empties the shared request map so none of the waiting downloads start, then
        // closes the screen.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DownloadRequest> requestMap = HSApplication
                        .getDownloadRequests();
                if (requestMap.size() > 0) {
                    requestMap.clear();
                }
                finish();
            }
        });
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positive);
        negativeButton = (Button) findViewById(R.id.negative);
        middleView = findViewById(R.id.middle_view);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // Touches outside the window do not finish it, so the screen closes only through its
        // buttons or Back.
        setFinishOnTouchOutside(false);
        dialogType = getIntent().getIntExtra("type", -1);
        initViews();
        // Taken before setupDialog because the download button's listener queries it.
        dbInstance = DBHelperVideoDownload.getInstance();
        setupDialog();
    }

}
