/*
 * Feeds a RecyclerView with attachment rows followed by one extra trailing slot that shows an
 * insert button instead of an attachment. The constructor picks the backing list by mode, and
 * bindItem fills each AttachmentViewHolder. It wires the holder's delete and icon taps to edit
 * that list and to notify the AttachmentListener. In mode 1 the holder also starts an ImageLoader4
 * load for the attachment path, and the holder's callbacks decide which drawable ends up in the
 * icon view.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.AttachmentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件列表适配器
 */
public class AttachmentAdapter extends RecyclerView.Adapter {

    /**
     * In mode 1 the list is PostInputBar.selectedAttachments itself, so removals here change that
     * shared list; other modes start with an empty list.
     */
    private Context context;
    private List<AttachmentInfo> items; //数据源
    private AttachmentListener listener; //事件监听者
    private LayoutInflater inflater;
    private int mode; //显示模式

    /**
     * Callbacks for the host: onItemRemoved fires after a row has been removed and the adapter
     * refreshed, and onItemClick reports the tapped position together with the adapter's mode.
     */
    public interface AttachmentListener {
        void onItemRemoved(); //移除对象事件
        void onItemClick(int position, int mode); //点击事件
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AttachmentViewHolder) holder, position);
    }

    /**
     * Ids are plain positions, so every row after a removed one gets a new id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public AttachmentAdapter(Context context, int mode) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
        if (mode == 1) {
            items = PostInputBar.selectedAttachments;
        } else {
            items = new ArrayList<AttachmentInfo>();
        }
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // With 2 attachments the count is 3 and position 2 is the insert slot; an empty list still
        // shows that one slot.
        return items.size() + 1;    //多显示一个多余的添加条目
    }

    /**
     * 绑定条目
     */
    public void bindItem(final AttachmentViewHolder holder, final int position) {
        // Holders are reused, so the insert slot hides the delete and text views here, and the
        // else branch makes them visible again when a holder that showed the slot is rebound to an
        // attachment.
        if (position == items.size()) { //最后一个条目显示添加图片
            holder.iconView.setImageResource(R.drawable.insert_audio_btn);
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.subtitleView.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.VISIBLE);

            // Thumbnails are loaded only in mode 1; in other modes the icon view is left as it is
            // and only the texts change.
            if (items.size() > 0 && mode == 1) {
                holder.bindTag(items.get(position).getPath());
            }
            holder.titleView.setText(items.get(position).getTitle());
            holder.subtitleView.setText(items.get(position).getSubtitle());

        }
        // The listeners capture the bound position, and notifyDataSetChanged after a removal
        // rebinds every row so each captured position matches its row again.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.remove(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemRemoved();
                }
            }
        });
        // The icon tap is forwarded for attachment rows and for the insert slot alike; the
        // listener can tell the insert slot because its position equals the list size.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, mode);
                }
            }
        });

    }

    /**
     * 设置条目View Holder
     */
    public AttachmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.attachment_item, null);
        return new AttachmentViewHolder(rootView);
    }

    /**
     * Holder that is also its own image callback: tag records the path last requested, so a result
     * for an older path that arrives after the holder was rebound is dropped in showDrawable.
     */
    class AttachmentViewHolder extends RecyclerView.ViewHolder implements ImageLoader4.ImageCallback {

        private ImageView iconView;
        private ImageView deleteView; //删除按钮
        private TextView titleView;
        private TextView subtitleView;

        private Object tag;

        public AttachmentViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.attachment_icon);
            deleteView = (ImageView) view.findViewById(R.id.attachment_delete);
            titleView = (TextView) view.findViewById(R.id.attachment_title);
            subtitleView = (TextView) view.findViewById(R.id.attachment_subtitle);
        }

        /**
         * The path is stored before the load starts, so showDrawable can match the reply against
         * it.
         */
        public void bindTag(Object path) {
            this.tag = path;
            ImageLoader4.getInstance(context).display(path, this);
        }

        @Override
        public boolean needsLoad(Object tag) {
            return true;
        }

        @Override
        public Drawable getErrorDrawable(Object tag) {
            // Falls back to whatever DrawableCache holds for the path; a null tag gives no error
            // drawable.
            return tag == null ? null : DrawableCache.getDrawable(tag);
        }

        @Override
        public Drawable getLoadingDrawable(Object tag) {
            // The placeholder is decoded from the file itself, with the list item height dimension
            // passed to BitmapUtils.decodeFileScaled as both width and height.
            int size = context.getResources().getDimensionPixelOffset(R.dimen.common_list_item_height_1);
            return new BitmapDrawable(BitmapUtils.decodeFileScaled(tag.toString(), size, size));
        }

        @Override
        public void showDrawable(Object tag, Drawable d) {
            // Only a non-null drawable for the path currently bound is shown and cached.
            if (d != null && tag.equals(this.tag)) {
                iconView.setImageDrawable(d);
                DrawableCache.putDrawable(tag, d);
                DrawableCache.recycleDrawable(d);
            }
        }
    }
}
