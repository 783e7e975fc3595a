/*
 * Adapter for the two-column video grid. Each row shows a title, a description, an icon and an
 * autoplaying CmVideoPlayer placed in its ratio container, and a tap routes to the item's target
 * and reports action 17. The holder sets cubeContext and templateId before items arrive; both feed
 * the player's stats and the click report. The game id is the text after the first '=' of the
 * target.
 */
package unnamed;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.common.view.RatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoCardAdapter extends RecyclerView.Adapter {

    private ArrayList<VideoCardDescInfo.VideoItem> items = new ArrayList<>();
    /**
     * Width-to-height factor for each video container; 0 means no ratio was given, and rows are
     * then left as they are.
     */
    private float ratio = 0;
    /**
     * Must be set before binding, because bindHolder and the click listener read its tab id.
     */
    private CubeContext cubeContext;
    private String templateId;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoItemHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @NonNull
    public VideoItemHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmgame_sdk_item_video, parent, false);
        VideoItemHolder holder = new VideoItemHolder(itemView);
        return holder;
    }

    public void bindHolder(@NonNull VideoItemHolder holder, int position) {
        View itemView = holder.itemView;
        Context context = itemView.getContext();
        if (ratio != 0) {
            holder.setRatio(ratio);
        }
        final VideoCardDescInfo.VideoItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getDescription());
        ImageLoader3.loadImage(context, item.getIcon(), holder.iconView);

        // A new player is created on every bind and hosted in the row's ratio container, carrying
        // the game, tab and template ids it reports when it becomes visible.
        CmVideoPlayer videoPlayer = new CmVideoPlayer(context);
        final String gameId = extractGameId(item.getTarget());
        videoPlayer.setGameId(gameId);
        videoPlayer.setTabId(cubeContext.getTabId());
        videoPlayer.setTemplateId(templateId);
        videoPlayer.setRootView(holder.ratioContainer);
        // Context.getDrawable(int) exists from API 21, so older devices get no preview image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            videoPlayer.setPreviewImage(context.getDrawable(R.drawable.cmgame_sdk_bg_rectangle_gray));
        }
        // Rows without a video URL still get a player, but it is not started.
        if (!TextUtils.isEmpty(item.getVideoUrl())) {
            videoPlayer.setVideoUrl(item.getVideoUrl());
            videoPlayer.start();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriRouter.routeUrl(v.getContext(), item.getTarget());

                // action 17: video card click
                new GameMainStat().setAction(17)
                        .setGamename(gameId)
                        .setTab(cubeContext.getTabId())
                        .setThemeName(templateId)
                        .report();
            }
        });
    }

    /**
     * Takes the text after the first '=': "game?id=abc" gives "abc". Without '=', indexOf returns
     * -1 and the whole target comes back; a null target gives "".
     */
    private String extractGameId(String target) {
        String gameId = "";
        if (target == null) {
            return gameId;
        }
        int index = target.indexOf('=');
        gameId = target.substring(index + 1, target.length());
        return gameId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the entries into the adapter's own list and redraws everything; itemList must not be
     * null.
     */
    public void setItems(List<VideoCardDescInfo.VideoItem> itemList) {
        this.items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    public void setRatio(int num, int denom) {
        // A zero denominator is ignored, leaving the previous ratio; 16 and 9 give about 1.78.
        if (denom != 0) {
            this.ratio = num * 1.0f / denom;
        }
    }

    public void setCubeContext(CubeContext cubeContext) {
        this.cubeContext = cubeContext;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    static class VideoItemHolder extends RecyclerView.ViewHolder {

        RatioFrameLayout ratioContainer;
        TextView        titleView;
        TextView        subtitleView;
        ImageView       iconView;

        public VideoItemHolder(@NonNull View itemView) {
            super(itemView);
            ratioContainer = (RatioFrameLayout) itemView.findViewById(R.id.video_player_container);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle_tv);
            iconView = (ImageView) itemView.findViewById(R.id.icon_img);

            // From API 21 the row is clipped to a rounded rectangle with the card radius; the
            // outline reads width and height each time it is asked, so it follows resizing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int radius = (int) itemView.getContext().getResources()
                        .getDimension(R.dimen.cmgame_sdk_video_card_radius);
                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                itemView.setClipToOutline(true);
            }
        }

        public void setRatio(float ratio) {
            ratioContainer.setRatio(ratio);
        }
    }
}
