/*
 * onCreate shows the inherited menu text view and wires it to sign; the calendar list itself comes
 * from BaseRecyclerListActivity through getUrl and loadInitData. sign shows the loading view and
 * posts user/sign with its own listener. On success it shows the message, posts the event and
 * reloads the list with loadData(true).
 */
package com.zalsaro.ui.activity.study.studycenter;

import android.os.Bundle;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * Daily sign-in: the days signed ("user/signCalendar", or the "url" extra). The menu signs today
 * in ("user/sign"), posts EmptyEventWithResult (the mine tab stores the day) and reloads the
 * days. Callers' "study_center" extra changes nothing here.
 */
public class SignCalendarActivity extends BaseRecyclerListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made visible so the sign item from getMenuText can be seen and tapped.
        mTvMenuText.setVisibility(View.VISIBLE);
        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
    }

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        // Only a missing extra uses the default; an empty one is passed on as it is.
        return url == null ? "user/signCalendar" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_sign_calendar);
    }

    @Override
    protected String getMenuText() {
        return getString(R.string.sign_calendar_sign);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }

    private void sign() {
        showLoading();
        new HttpHelper(this).request(new UrlHelper("user/sign"), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                CustomToast.show(response.get("msg"));
                EventBus.getDefault().post(new EmptyEventWithResult());
                // The calendar is fetched again so that the day just signed shows.
                loadData(true);
            }

            @Override
            public boolean onFinish(int type) {
                // Hides the loading view that sign showed before the request.
                hideLoading();
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return false;
            }
        });
    }
}
