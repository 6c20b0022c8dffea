/*
 * Grid of one album's photos for picking, with a selection limit. getView sizes each cell to a
 * quarter of the screen width, draws the thumbnail and the selected or normal icon, and wires a
 * tap area that toggles the photo's selected flag while keeping selectedCount at or below
 * maxSelect. After each toggle, refreshItemState redraws only that cell's icon, and the hosting
 * context, which must implement OnPhotoSelectListener, is told which photo changed.
 */
package picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.image.ImageLoader;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.widget.image.picker.fragment.PickerImageFragment;

import java.util.List;

import picker.model.PhotoItem;

/**
 * 查看相机胶卷时，相册图片列表使用的grid adapter
 */
public class PhotoGridAdapter extends BaseAdapter {
    private List<PhotoItem> photos;
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;
    private boolean showSelectBox;      // 是否显示选择框
    private PickerImageFragment.OnPhotoSelectListener listener;

    /**
     * Starts from the count the caller passes in, so photos picked earlier count toward maxSelect;
     * setSelectedCount overwrites it.
     */
    private int selectedCount = 0;              // 已选择图片数量
    private int maxSelect;                      // 最多选择图片数量
    /**
     * Computed once when the adapter is created; for example, a screen 1080 pixels wide gives
     * 270-pixel cells.
     */
    private int itemSize = ScreenUtil.screenWidth / 4;  // 每个图片的宽高值

    public PhotoGridAdapter(Context context, List<PhotoItem> photos, GridView gridView, boolean showSelectBox, int selectedCount,int maxSelect) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        this.gridView = gridView;
        this.showSelectBox = showSelectBox;
        this.selectedCount = selectedCount;
        this.maxSelect = maxSelect;

        // The listener is taken from the context, which must implement OnPhotoSelectListener;
        // otherwise this cast throws ClassCastException.
        if (listener == null) {
            this.listener = (PickerImageFragment.OnPhotoSelectListener) context;
        }
    }

    @Override
    public int getCount()
    {
        return photos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        PhotoGridViewHolder photoViewHolder;

        if (convertView == null)
        {
            photoViewHolder = new PhotoGridViewHolder();
            convertView = inflater.inflate(R.layout.nim_picker_photo_grid_item, null);
            photoViewHolder.image = (ImageView) convertView.findViewById(R.id.picker_photo_grid_item_img);
            photoViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.picker_photo_grid_item_select);
            photoViewHolder.selectHotspot = (RelativeLayout) convertView.findViewById(R.id.picker_photo_grid_item_select_hotpot);
            convertView.setTag(photoViewHolder);
        }else{
            photoViewHolder = (PhotoGridViewHolder) convertView.getTag();
        }

        if (showSelectBox) {
            photoViewHolder.selectHotspot.setVisibility(View.VISIBLE);
        }else {
            photoViewHolder.selectHotspot.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams hotspotParams = photoViewHolder.selectHotspot.getLayoutParams();
        // The tap area is half a cell on each side, so a 270-pixel cell gets a 135-by-135 area.
        hotspotParams.width = itemSize / 2;
        hotspotParams.height = itemSize / 2;
        photoViewHolder.selectHotspot.setLayoutParams(hotspotParams);
        // A new listener is attached on every bind, so a recycled cell acts on its current
        // position and not on an earlier one.
        photoViewHolder.selectHotspot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoItem photoItem = photos.get(position);
                if (photoItem.isSelected()) {
                    photoItem.setSelected(false);
                    selectedCount--;
                }else {
                    // Selecting is refused once the count reaches maxSelect. For example, with
                    // maxSelect 9 and 9 photos picked, a tenth tap only shows the limit toast,
                    // while deselecting is never blocked.
                    if (selectedCount >= maxSelect) {
                        Toast.makeText(context,
                                String.format(context.getResources().getString(R.string.im_photo_limit), maxSelect),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoItem.setSelected(true);
                    selectedCount++;
                }
                //刷新是否选中
                refreshItemState(position);
                // The listener is notified after the icon is redrawn, for both selecting and
                // deselecting.
                listener.onPhotoSelectClick(photoItem);
            }
        });

        // The icon is reset on every bind because a recycled cell may still show another photo's
        // state.
        if (photos.get(position).isSelected()) {
            photoViewHolder.selectIcon.setImageResource(R.drawable.nim_picker_image_selected);
        }else {
            photoViewHolder.selectIcon.setImageResource(R.drawable.nim_picker_image_normal);
        }

        // 设置图片控件宽高值
        ViewGroup.LayoutParams params = photoViewHolder.image.getLayoutParams();
        params.height = params.width = itemSize;
        photoViewHolder.image.setLayoutParams(params);

        // 加载图片
        PhotoItem item = photos.get(position);
        if (item != null) {
            ImageLoader.loadImage(context, photos.get(position).getPath(), photoViewHolder.image, R.drawable.nim_image_default);
        }
        return convertView;
    }

    /**
     * Redraws one cell without notifying the whole adapter. The child index is the adapter
     * position minus the first visible position, so position 14 with 12 first visible is child 2.
     * The cell must be on screen, because getChildAt returns null for an index outside the visible
     * children.
     */
    public void refreshItemState(int position) {
        int visibleFirstPosition = gridView.getFirstVisiblePosition();
        PhotoGridViewHolder photoViewHolder = (PhotoGridViewHolder) gridView.getChildAt(position - visibleFirstPosition).getTag();
        if (photos.get(position).isSelected()) {
            photoViewHolder.selectIcon.setImageResource(R.drawable.nim_picker_image_selected);
        }else {
            photoViewHolder.selectIcon.setImageResource(R.drawable.nim_picker_image_normal);
        }
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    public class PhotoGridViewHolder {
        public ImageView image;             //图片显示控件
        public ImageView selectIcon;        //选择图标
        public RelativeLayout selectHotspot;//点击范围
    }
}
