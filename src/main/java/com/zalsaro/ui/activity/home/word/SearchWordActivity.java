/*
 * Runs a word search screen whose results come either from a server URL passed in the intent or,
 * for the "like" type, from marked words in the local LitePal database. onCreate first builds the
 * views and listeners, then reads the intent extras that fill urlHelper, then registers with
 * EventBus. Typed text goes through querySubject, which is debounced and then calls
 * loadData(false); an explicit search calls loadData(true) directly. Server replies arrive through
 * the HttpHelper callbacks and go on to onDataLoaded, while local results are given to the adapter
 * inside loadData itself.
 */
package com.zalsaro.ui.activity.home.word;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.adapter.SearchWordAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.bean.SearchWordResultBean;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.util.GsonUtils;
import com.zalsaro.util.MyLog;
import com.zalsaro.widget.CommonSearchView;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class SearchWordActivity extends CommonActivity implements HttpHelper.HttpListener {

    private CommonSearchView searchView;
    private TextView summaryView;
    private RecyclerView recyclerView;
    /**
     * Holds the request URL plus its type, repo_id and keyword parameters; each new search sets
     * the keyword on this same object again.
     */
    private UrlHelper urlHelper;
    /**
     * Stack of visited URLs that goBack pops; readIntentExtras seeds it with the starting URL.
     */
    private List<String> history;
    private SearchWordAdapter adapter;
    private TextView suggestView;
    private Button confirmButton;
    /**
     * Carries each non-empty text change into the debounced search pipeline built in
     * setupListeners.
     */
    private PublishSubject<String> querySubject;
    /**
     * "like" switches loadData to the local database and makes item clicks pass the stored word
     * entity on.
     */
    private String searchType;
    private String repoId;
    private String chapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_word;
    }

    /**
     * Must run after findViews, because it writes the hint into searchView. A missing intent or an
     * empty "url" extra finishes the screen, and urlHelper stays unset.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        searchView.setHint(intent.getStringExtra("hint"));
        String url = getIntent().getStringExtra("url");
        searchType = getIntent().getStringExtra("type");
        repoId = getIntent().getStringExtra("repo_id");
        chapter = getIntent().getStringExtra("chapter");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        urlHelper = new UrlHelper(url);
        if (!TextUtils.isEmpty(searchType)) {
            urlHelper.addParam("type", searchType);
        }
        if (!TextUtils.isEmpty(repoId)) {
            urlHelper.addParam("repo_id", repoId);
        }
        history = new ArrayList<>();
        history.add(url);
    }

    private void setupContent() {
        findViews();
        setupListeners();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new SearchWordAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickLitener(new SearchWordAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position, String word, String mean, int marked, HS_dict_word wordData, String url, String action) {

                Intent wordIntent = new Intent(SearchWordActivity.this, RememberWordActivity.class);
                wordIntent.putExtra("action_url", url);
                wordIntent.putExtra("action", action);
                // Outside the "like" list the word is not stored locally, so build it from the result
                if (!TextUtils.equals("like", searchType)) {
                    wordIntent.putExtra("show_search", "show_search");
                    wordData = new HS_dict_word();
                    wordData.setWord(word);
                    wordData.setMarked(marked);
                    wordData.setMean(mean);
                }
                wordIntent.putExtra("key_word", wordData);
                wordIntent.putExtra("key_mode", 5);
                startActivity(wordIntent);
            }
        });
    }

    private void setupListeners() {
        // Created here, before any listener can call onNext, so text changes and EventBus events
        // always have a subject to push into.
        querySubject = PublishSubject.create();
        searchView.setOnSearchListener(new CommonSearchView.OnSearchListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSearch(String keyword) {
                // An explicit search skips the debounce and forces a load right away.
                urlHelper.addParam("keyword", keyword);
                loadData(true);
            }
        });
        searchView.setOnDeleteListener(new CommonSearchView.OnDeleteListener() {
            @Override
            public void onDelete() {
                adapter.setData(null);
            }
        });
        suggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SuggestionActivity.class));
            }
        });
        searchView.setOnTextChangeListener(new CommonSearchView.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Clearing the box empties the list at once instead of waiting the 400 ms
                // debounce.
                if (TextUtils.isEmpty(text)) {
                    adapter.setData(null);
                } else {
                    querySubject.onNext(text);
                }
            }
        });

        //延迟显示
        querySubject.debounce(400, TimeUnit.MILLISECONDS)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        if (TextUtils.isEmpty(s)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(new Func1<String, Observable<?>>() {
                    @Override
                    public Observable<?> call(String keyword) {
                        urlHelper.addParam("keyword", keyword);
                        return Observable.create(new Observable.OnSubscribe<Objects>() {
                            @Override
                            public void call(Subscriber<? super Objects> subscriber) {
                                loadData(false);
                            }
                        });
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {

                    }
                });

    }

    private void findViews() {
        searchView = (CommonSearchView) findViewById(R.id.search_content);
        summaryView = (TextView) findViewById(R.id.summary);
        recyclerView = (RecyclerView) findViewById(R.id.rv_search_content);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        suggestView = (TextView) findViewById(R.id.suggest);
    }

    @Override
    public boolean onFinish(int requestCode) {
        // Hides the spinner once a server request ends, whether it succeeded or failed.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject jsonObject, int requestCode, boolean netError) {
        return false;
    }

    @Override
    public void onSuccess(JsonObject jsonObject, int requestCode) {
        onDataLoaded(jsonObject);
    }

    @Override
    public void onDataLoaded(JsonObject jsonObject) {

        if (jsonObject == null || jsonObject.length() == 0) {
            return;
        }

        String summary = jsonObject.get("summary");
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }

        // The hint is replaced by whatever the server returns, so the placeholder can change after
        // each search.
        searchView.setHint(jsonObject.get("hint"));

        MyLog.log("SearchWordActivity", jsonObject.toString());

        List<SearchWordResultBean> searchWordResultBeans = GsonUtils.jsonToList(jsonObject.get("list"), SearchWordResultBean.class);

        // A list that fails to parse leaves the previous results on screen rather than clearing
        // them.
        if (searchWordResultBeans != null) {
            adapter.setData(searchWordResultBeans);
        }

        // The not-found toast depends on jsonObject.getList(), not on the parsed beans above.
        if (jsonObject.getList().size() == 0) {
            CustomToast.show("亲，没有找到该单词哦");
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SearchWordActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SearchWordActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views come before intent extras because readIntentExtras uses searchView.
        setupContent();
        readIntentExtras();

        // Registered last; the subscriber is sticky, so an event posted before this screen opened
        // is delivered here at once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadData(boolean force) {
        // Every load shows the suggestion link and hides the confirm button, for both local and
        // server searches.
        suggestView.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        super.loadData(force);
        // The "like" list is searched in the local database instead of the server
        if (TextUtils.equals("like", searchType)) {
            List<HS_dict_word> markedWords = null;
            // An empty keyword leaves markedWords null, so the list is cleared below without the
            // not-found toast.
            if (!TextUtils.isEmpty(searchView.getKeyword())) {
                if (TextUtils.isEmpty(chapter)) {
                    // The keyword is wrapped in % wildcards, so "ab" becomes "%ab%" and matches
                    // any marked word in the repo that contains "ab"; marked is compared as the
                    // string "1".
                    markedWords = DataSupport.where("repo_id=? AND marked=? AND word LIKE ?", repoId, "1", String.valueOf("%" + searchView.getKeyword() + "%")).find(HS_dict_word.class);
                } else {
                    // A non-empty chapter narrows the same query to that chapter.
                    markedWords = DataSupport.where("repo_id=? AND chapter=? AND marked=? AND word LIKE ?", repoId, chapter, "1", String.valueOf("%" + searchView.getKeyword() + "%")).find(HS_dict_word.class);
                }
            }
            List<SearchWordResultBean> results = new ArrayList<>();
            if (markedWords != null && !markedWords.isEmpty()) {
                // Converts each stored word into a result bean shaped like a server item, with a
                // word_detail action whose URL carries the word and marked fixed at 1.
                for (int i = 0; i < markedWords.size(); i++) {
                    SearchWordResultBean result = new SearchWordResultBean();
                    HS_dict_word word = markedWords.get(i);
                    result.setAction("word_detail");
                    result.setActionUrl(String.valueOf("/dict/wordDetail?word=" + word.getWord()));
                    result.setShowType("word");
                    result.setContent(word.getMean());
                    result.setTitle(word.getWord());
                    result.setHSDictWord(word);
                    result.setMarked(1);
                    results.add(result);
                }
                adapter.setData(results);
            } else {
                // The toast only appears when a query actually ran and found nothing.
                if (markedWords != null) {
                    CustomToast.show("亲，没有找到该单词哦");
                }
                adapter.setData(null);
            }
            // There is no HTTP callback on this path, so the spinner is hidden here.
            hideLoading();
        } else {
            // The reply comes back through onSuccess, then onDataLoaded, then onFinish.
            new HttpHelper(this).request(urlHelper, this);
        }
    }

    @Override
    public void goBack() {

        // Pops the current URL, points urlHelper at the previous one and reloads; with a single
        // entry the default back behaviour runs.
        if (history != null && history.size() > 1) {
            history.remove(history.size() - 1);
            urlHelper.setUrl(history.get(history.size() - 1));
            loadData(true);
        } else {
            super.goBack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeSearchWordStatus(CommenEvent event) {
        // Code 22 resends the current keyword through querySubject, so the list refreshes after
        // the usual 400 ms debounce.
        switch (event.getCode()) {
            case 22:
                querySubject.onNext(searchView.getKeyword());
                break;
        }
    }
}
