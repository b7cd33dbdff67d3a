/*
 * newInstance stores the title, question and type in the argument bundle, and onCreateView reads
 * the title and question back from it. The fragment therefore has to be made through newInstance,
 * or given the same arguments, before its view is built.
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

/**
 * An exam's description page: its title and its description text (html).
 */
public class QuestionDescirbeFragment extends CommonFragment {

    public static QuestionDescirbeFragment newInstance(String title, String question, int type) {
        QuestionDescirbeFragment fragment = new QuestionDescirbeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("question", question);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_question_descirbe, container, false);
        ((TextView) view.findViewById(R.id.tv_describe_title)).setText(getArguments().getString("title"));
        // A null question shows as empty text instead of reaching Html.fromHtml.
        String question = getArguments().getString("question");
        ((TextView) view.findViewById(R.id.tv_describe_question)).setText(Html.fromHtml(question == null ? "" : question));
        return view;
    }
}
