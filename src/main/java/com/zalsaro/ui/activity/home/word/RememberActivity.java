package com.zalsaro.ui.activity.home.word;

import com.zalsaro.database.HS_dict_word;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Studies the words of word book "repo_id" not yet mastered, page by page; with "isbook" "1"
 * only those of "chapter".
 */
public class RememberActivity extends RememberWordActivity {

    @Override
    protected List<HS_dict_word> loadWords() {
        String repoId = getIntent().getStringExtra("repo_id");
        if ("1".equals(getIntent().getStringExtra("isbook"))) {
            return DataSupport.where("repo_id=? AND chapter=? AND killed=?", repoId, getIntent().getStringExtra("chapter"), "0")
                    .find(HS_dict_word.class);
        }
        return DataSupport.where("repo_id=? AND killed=?", repoId, "0").find(HS_dict_word.class);
    }
}
