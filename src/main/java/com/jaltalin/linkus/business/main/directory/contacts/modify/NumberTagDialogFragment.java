/*
 * Shows a dialog of the nine labels in SettingsManager.NUMBER_TAGS with checkboxes. Labels that
 * other numbers already use are shown as default-checked and cannot be picked, and the first free
 * label starts selected. Confirming dismisses the dialog and reports the row position and the
 * chosen label to the listener. newInstance puts the position and the used labels into the
 * arguments. onCreateView reads them, then runs findView, initTagModels, initList and
 * bindListeners in that order, since the models need the arguments and the listeners need the
 * adapter.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.model.TagModel;

import settings.SettingsManager;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

public class NumberTagDialogFragment extends DialogFragment {

    private TagSelectListener selectListener;
    private RecyclerView itemsView;
    private TagAdapter adapter;
    private TextView titleView, positiveButton, negativeButton;
    private List<TagModel> tagModels;
    /**
     * Stays -1 without arguments, and EditContactActivity ignores that position.
     */
    private int position = -1;
    private ArrayList<Integer> selectedTags = new ArrayList<>();

    /**
     * Returns the label of the first selected model, or 0 when none is selected, which happens
     * when all nine labels are in use.
     */
    private int getSelectedTag() {
        int selectedTag = 0;

        List<TagModel> models = adapter.getData();
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isSelect()) {
                selectedTag = models.get(i).getTag();
                break;
            }
        }

        return selectedTag;
    }

    private void initTagModels() {
        tagModels = new ArrayList<>();
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[0], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[1], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[2], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[3], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[4], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[5], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[6], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[7], false));
        tagModels.add(new TagModel(SettingsManager.NUMBER_TAGS[8], false));

        // tags already used by other numbers are shown checked and cannot be picked
        if (CollectionUtils.isNotEmpty(selectedTags)) {
            for (int i = 0; i < tagModels.size(); i++) {
                TagModel tagModel = tagModels.get(i);

                if (selectedTags.contains(tagModel.getTag())) {
                    tagModel.setDefaultCheck(true);
                }
            }
        }

        // Preselects the first free label, so confirming at once gives a valid choice.
        for (TagModel tagModel : tagModels) {
            if (!tagModel.isDefaultCheck() && !tagModel.isSelect()) {
                tagModel.setSelect(true);
                break;
            }
        }
    }

    private void initList() {
        titleView.setText(R.string.contacts_addphone_lable);
        adapter = new TagAdapter(tagModels);
        itemsView.setAdapter(adapter);
        itemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_divider));
        itemsView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Taps on a used or an already selected label do nothing. Otherwise only the tapped row is
     * marked selected, and every row is redrawn.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        Logger.log("dialogPlus onItemChildClick 点击项的内容为%s", tagModels.get(position).getTag());
        List<TagModel> models = this.adapter.getData();
        TagModel item = models.get(position);
        if (!item.isDefaultCheck() && !item.isSelect()) {
            for (int i = 0; i < models.size(); i++) {
                models.get(i).setSelect(position == i);
                this.adapter.notifyItemChanged(i);
            }
            Logger.log("dialogPlus onItemChildClick 点击项的内容为xx=>%s", models);
        }
    }

    private void onNegativeClick(View v) {
        dismiss();
    }

    /**
     * The dialog closes first. With no listener set, the choice is dropped.
     */
    private void onPositiveClick(View v) {
        this.dismiss();
        if (selectListener != null) {
            int checkedTag = getSelectedTag();

            selectListener.onTagSelected(position, checkedTag);
        }
    }

    /**
     * "number" carries the row position and "data" carries the labels already in use.
     */
    public static NumberTagDialogFragment newInstance(int position, ArrayList<Integer> tags) {
        Bundle args = new Bundle();
        NumberTagDialogFragment fragment = new NumberTagDialogFragment();
        args.putInt("number", position);
        args.putIntegerArrayList("data", tags);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindListeners() {
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
        negativeButton.setOnClickListener(this::onNegativeClick);
        positiveButton.setOnClickListener(this::onPositiveClick);
    }

    private void findView(View view) {
        titleView = view.findViewById(R.id.tv_dialog_title);
        itemsView = view.findViewById(R.id.rv_items);
        negativeButton = view.findViewById(R.id.btn_negative);
        positiveButton = view.findViewById(R.id.btn_positive);
    }

    public void setListener(TagSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BDAlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout draws the dialog's look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_fragment_number_tag, container, false);

        if (getArguments() != null) {
            position = getArguments().getInt("number", -1);

            selectedTags = getArguments().getIntegerArrayList("data");
        }

        findView(view);
        initTagModels();
        initList();
        bindListeners();

        return view;
    }

    public interface TagSelectListener {
        void onTagSelected(int position, int tag);
    }

    /**
     * Registering ll_item as a child click view makes a tap anywhere on the row reach
     * onItemChildClick.
     */
    static class TagAdapter extends BaseQuickAdapter<TagModel, BaseViewHolder> {

        TagAdapter(@Nullable List<TagModel> data) {
            super(R.layout.item_dialog_number_tag, data);
            addChildClickViewIds(R.id.ll_item);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TagModel item) {
            helper.setText(R.id.tv_desc_tag, item.getTag());

            // Three states: a default icon for labels used elsewhere, and a checked or an
            // unchecked box for the rest.
            if (item.isDefaultCheck()) {
                helper.setImageResource(R.id.iv_check, R.drawable.icon_checkbox_default);
            } else {
                helper.setImageResource(R.id.iv_check, item.isSelect() ? R.drawable.icon_checkbox_checked : R.drawable.icon_checkbox_unchecked);
            }
        }
    }
}
