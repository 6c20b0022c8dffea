package com.jaltalin.linkus.business.setting.bugreport;

import android.content.Context;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.CheckOptionAdapter;
import com.jaltalin.linkus.model.ProblemOptionModel;

import java.util.List;

/**
 * The problem types of a bug report (SettingBugReportDetailActivity): each row shows its text and
 * a tick when it is the chosen one. The list is kept by reference; the screen changes the checked
 * flags and calls notifyDataSetChanged.
 */
public class ProblemOptionAdapter extends CheckOptionAdapter<ProblemOptionModel> {

    public ProblemOptionAdapter(Context context, List<ProblemOptionModel> options) {
        super(context, options, R.layout.item_problem_option, R.id.tv_problem_option, R.id.iv_problem_option_check);
    }

    @Override
    protected int textOf(ProblemOptionModel option) {
        return option.getTextResId();
    }

    @Override
    protected boolean isChecked(ProblemOptionModel option) {
        return option.isChecked();
    }
}
