/*
 * Shows picked attachments in a RecyclerView, followed by one extra add cell, and lets the user
 * delete an entry or tap a cell to preview it. With the PIC flag the list is the same object as
 * ReplyPostLayout.picArr, so deleting here changes that shared list too. Taps are reported through
 * ChangBubbleListener along with the position and the adapter's flag. Each MyViewHolder loads
 * thumbnails through AsyncImageLoader, checking ImageMemCache first and decoding the file path in
 * the background.
 */
package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.zhiyoo.AttachmentInfo;
import com.priravan.market.ui.widget.zhiyoo.ReplyPostLayout;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {


    /**
     * Only PIC fills the list, by sharing ReplyPostLayout.picArr; for other flags allAttachment
     * stays empty, so only the add cell is shown.
     */
    public final static int PIC = 1;
    public final static int ATTACHMENT = 2;
    public final static int SEND_POST_ATTACHMENT = 3;
    private List<AttachmentInfo> allAttachment = new ArrayList<AttachmentInfo>();
    private Context mContext;
    private LayoutInflater mInflater;
    Bitmap iconBitmap;
    private ChangBubbleListener changBubbleListener;
    private int flag;
    public RecyclerViewAdapter(Context context,int flag) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.flag = flag;
        if (flag == PIC) {
            allAttachment = ReplyPostLayout.picArr;
        }
    }

    public void setOnChangBubbleListener(ChangBubbleListener listener) {
        changBubbleListener = listener;
    }
    public int getItemCount() {
        // The count is one more than the data: with 3 attachments there are 4 cells, and index 3
        // is the add cell.
        return  allAttachment.size()+1;
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The add cell reuses the same layout, so delete, name and size are hidden here and must
        // be shown again in the other branch when holders are recycled.
        if (position == allAttachment.size()) {
            holder.mImage.setImageResource(R.drawable.ic_addpic);
            holder.delete.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.size.setVisibility(View.INVISIBLE);
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.size.setVisibility(View.VISIBLE);
            // Only PIC entries get a thumbnail, and the entry's file path serves as the load key.
            if(allAttachment.size()>0&&flag == PIC){
                holder.loadImage(allAttachment.get(position).getFilePath());
            }
            holder.name.setText(allAttachment.get(position).getFileName());
            holder.size.setText(allAttachment.get(position).getFileSize());
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the position captured at bind time, and the whole list is redrawn
                // so later cells get their new positions; changeBubble then tells the listener an
                // entry was removed.
                allAttachment.remove(position);
                notifyDataSetChanged();
                if(changBubbleListener!=null) {
					changBubbleListener.changeBubble();
				}
            }
        });
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(changBubbleListener!=null) {
					// This also fires for the add cell, where position equals the attachment
					// count.
					changBubbleListener.imagePreview(position,flag);
				}

            }
        });

    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the parent's layout params are not applied to the item
        // root.
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.add_attachment_item,null);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    public long getItemId(int position) {
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements AsyncImageLoader.ImageLoader {
        private ImageView mImage;
        private ImageView delete;
        private TextView name;
        private TextView size;
        private Object key;


        public MyViewHolder(View view) {
            super(view);
            mImage = (ImageView) view.findViewById(R.id.attachment_id);
            delete = (ImageView) view.findViewById(R.id.delete_btn);
            name = (TextView) view.findViewById(R.id.file_name);
            size = (TextView) view.findViewById(R.id.file_size);
        }
        public void loadImage(Object obj) {
            // The key is kept so onLoadComplete can tell whether this holder has since been bound
            // to another path.
            key = obj;
            AsyncImageLoader.getInstance(mContext).load(key, this);
        }

        public Drawable getCachedImage(Object key) {
            if (key != null) {
                return ImageMemCache.getIcon(key);
            }
            return null;
        }

        public Drawable loadInBackground(Object key) {
            // Decodes the file at key.toString() to fit a square whose side is
            // attachment_img_width pixels.
            int size = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.attachment_img_width);
            Drawable drawable = new BitmapDrawable(ImageUtils.decodeFile(
                    key.toString(), size, size));

            return drawable;
        }

        public boolean onLoadStart(Object key) {
            return true;
        }

        public void onLoadComplete(Object key, Drawable drawable) {
            // A finished load is shown only if its key still matches this holder's current key, so
            // a late result for an old path is dropped; a matching image is then cached and kept
            // in ImageMemCache.
            if (drawable != null && key.equals(this.key)) {
                mImage.setImageDrawable(drawable);
                ImageMemCache.putIcon(key, drawable);
                ImageMemCache.keepIcon(drawable);
            }

        }

    }

    public interface ChangBubbleListener{
        void imagePreview(int position,int flag);
        void changeBubble();
    };
}
