/*
 * onCreateView takes the WordOptionBean stored under "option_bean" in the arguments and shows its
 * content parsed as HTML, so the arguments must hold that bean before the view is built.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.entity.bean.WordOptionBean;

/**
 * One option tab of a word's detail (its "option_bean" argument): the option's content (html).
 */
public class WordOptionFragment extends CommonFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_option, container, false);
        // Any other value under this key throws ClassCastException, and a missing one leaves bean
        // null.
        WordOptionBean bean = (WordOptionBean) getArguments().getSerializable("option_bean");
        String content = bean.getContent();
        ((TextView) view.findViewById(R.id.tv_word_option_content)).setText(Html.fromHtml(content == null ? "" : content));
        return view;
    }
}
