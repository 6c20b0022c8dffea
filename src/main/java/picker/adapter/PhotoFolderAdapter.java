/*
 * Supplies the rows of a photo folder list: each row shows the folder's cover image, its name and
 * how many photos it holds. Each row view keeps its view holder in its tag, so a recycled view
 * skips inflation and the view lookups.
 */
package picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;

import cloud.aioc.defaultdialer.R;

import java.util.List;

import picker.model.PhotoFolder;

public class PhotoFolderAdapter extends BaseAdapter {
    private List<PhotoFolder> folders;
    private Context context;
    private LayoutInflater inflater;

    public PhotoFolderAdapter(Context context, List<PhotoFolder> folders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    public int getCount() {
        return folders.size();
    }

    public Object getItem(int position) {
        return folders.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView already carries its holder in the tag. Every field is rebound on each
     * call because a recycled row still shows the previous folder. The count is formatted with
     * im_number_pictures from the size of the folder's photo list; a folder holding 12 photos
     * passes 12.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoFolderViewHolder photoFolderViewHolder;
        if (convertView == null) {
            photoFolderViewHolder = new PhotoFolderViewHolder();
            // Inflated with a null parent, so the item root's own layout params are not applied
            // inside the list.
            convertView = inflater.inflate(R.layout.nim_picker_photofolder_item, null);
            photoFolderViewHolder.cover = (ImageView) convertView.findViewById(R.id.picker_photofolder_cover);
            photoFolderViewHolder.info = (TextView) convertView.findViewById(R.id.picker_photofolder_info);
            photoFolderViewHolder.count = (TextView)convertView.findViewById(R.id.picker_photofolder_num);
            convertView.setTag(photoFolderViewHolder);
        }else {
            photoFolderViewHolder = (PhotoFolderViewHolder) convertView.getTag();
        }

        final PhotoFolder folder = folders.get(position);

        ImageLoader.loadImage(context, folder.getCoverPath(), photoFolderViewHolder.cover, R.drawable.nim_image_default);
        photoFolderViewHolder.info.setText(folder.getName());
        photoFolderViewHolder.count.setText(String.format(this.context.getResources().getString(R.string.im_number_pictures), folders.get(position).getPhotos().size()));

        return convertView;
    }

    public class PhotoFolderViewHolder {
        public ImageView cover; // 图标
        public TextView info;   // 标题
        public TextView count;  // 图片数量
    }
}
