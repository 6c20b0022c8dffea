package com.jaltalin.linkus.widget.image.picker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import picker.adapter.PhotoGridAdapter;
import picker.model.PhotoItem;

/**
 * The pictures of one folder in a grid (PhotoGridAdapter). Its activity implements
 * {@link OnPhotoSelectListener} and hears each picture picked or put back; tapping a picture
 * does the same as its select box.
 */
public class PickerImageFragment extends Fragment {

    /** Told when a picture is picked or put back (its selected flag says which). */
    public interface OnPhotoSelectListener {
        void onPhotoSelectClick(PhotoItem photo);
    }

    private static final String ARG_PHOTOS = "photos";
    private static final String ARG_SELECTED_COUNT = "selected_count";
    private static final String ARG_MAX_SELECT = "max_select";

    private PhotoGridAdapter adapter;

    /**
     * @param photos        the folder's pictures, with their selected flags
     * @param selectedCount how many pictures are picked already (in any folder)
     * @param maxSelect     how many may be picked in all
     */
    public static PickerImageFragment newInstance(List<PhotoItem> photos, int selectedCount, int maxSelect) {
        PickerImageFragment fragment = new PickerImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PHOTOS, new ArrayList<>(photos));
        args.putInt(ARG_SELECTED_COUNT, selectedCount);
        args.putInt(ARG_MAX_SELECT, maxSelect);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_picker_image_fragment, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        Serializable serializable = args.getSerializable(ARG_PHOTOS);
        List<PhotoItem> photos = serializable instanceof List ? (List<PhotoItem>) serializable : new ArrayList<>();
        GridView gridView = view.findViewById(R.id.picker_images_gridview);
        // The grid's cells are a quarter of the screen width, which ScreenUtil must know.
        if (ScreenUtil.screenWidth == 0) {
            ScreenUtil.init(requireContext().getApplicationContext());
        }
        adapter = new PhotoGridAdapter(requireActivity(), photos, gridView, true,
                args.getInt(ARG_SELECTED_COUNT), args.getInt(ARG_MAX_SELECT, 1));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            View hotspot = itemView.findViewById(R.id.picker_photo_grid_item_select_hotpot);
            if (hotspot != null) {
                hotspot.performClick();
            }
        });
    }

    /** The number of pictures picked changed elsewhere. */
    public void setSelectedCount(int count) {
        if (adapter != null) {
            adapter.setSelectedCount(count);
        }
    }
}
