package com.jaltalin.linkus.business.main.directory;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.Objects;

/**
 * Diff of two sorted contact or call-log lists: a row is the same row when it shows the same data
 * object (or, without one, the same name and number); its content is the same when the text,
 * the check mark and the section marks it draws are.
 */
public class DiffSortCallback extends DiffUtil.ItemCallback<AlphaListItem> {

    @Override
    public boolean areItemsTheSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        if (oldItem.getData() != null || newItem.getData() != null) {
            return Objects.equals(oldItem.getData(), newItem.getData());
        }
        return Objects.equals(oldItem.getName(), newItem.getName())
                && Objects.equals(oldItem.getNumber(), newItem.getNumber());
    }

    @Override
    public boolean areContentsTheSame(@NonNull AlphaListItem oldItem, @NonNull AlphaListItem newItem) {
        return Objects.equals(oldItem.getName(), newItem.getName())
                && Objects.equals(oldItem.getNumber(), newItem.getNumber())
                && Objects.equals(oldItem.getSortLetters(), newItem.getSortLetters())
                && oldItem.getType() == newItem.getType()
                && oldItem.isChecked() == newItem.isChecked()
                && oldItem.isShowCatalog() == newItem.isShowCatalog()
                && oldItem.isLastItem() == newItem.isLastItem()
                && oldItem.isSectionStart() == newItem.isSectionStart()
                && oldItem.isSectionEnd() == newItem.isSectionEnd();
    }
}
