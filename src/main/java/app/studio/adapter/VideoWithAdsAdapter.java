/*
 * Lists VideoModel rows in a RecyclerView and turns some positions into native ad rows. The view
 * type comes from the position alone, an ad layout holder is made for that type, and binding fills
 * its ad view from the ad list that NativeAdManager holds when the adapter is built. Every row, ad
 * rows included, is also bound from the video at the same index, and clicks go to
 * OnVideoItemListener by adapter position.
 */
package app.studio.adapter;

import add_music_to_video.maker.video.mp3.R;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.util.FileUtils;

import com.bsoft.core.NativeAdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dev.video.studio.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoWithAdsAdapter extends RecyclerView.Adapter<VideoWithAdsAdapter.VideoViewHolder> {
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_VIDEO = 0;
    private Context context;
    private List<VideoModel> videos;
    /**
     * Read once in the constructor; while it is empty, ad rows get no ad bound.
     */
    private List<UnifiedNativeAd> nativeAds;
    private boolean showMoreButton;
    private OnVideoItemListener listener;

    public VideoWithAdsAdapter(List<VideoModel> videos, OnVideoItemListener listener, Context context, boolean showMoreButton) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.showMoreButton = showMoreButton;
        nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    @Override
    public int getItemViewType(int position) {
        // Every seventh row starting at index 1 is an ad: positions 1, 8, 15 and so on, and
        // position 0 is always a video row.
        return position % 7 != 1 ? VIEW_TYPE_VIDEO : VIEW_TYPE_AD;
    }

    public void setVideos(List<VideoModel> videos) {
        this.videos = new ArrayList<>();
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, final int position) {
        // The type is computed again from the position, so the cast to AdViewHolder matches the
        // holder made for that type. With no ads loaded, the ad row keeps its layout but gets no
        // ad.
        if (getItemViewType(position) == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            // Ads are picked by position modulo the ad count: with 3 ads, position 8 takes ad 2
            // and position 15 takes ad 0.
            UnifiedNativeAd nativeAd = nativeAds.get(position % nativeAds.size());
            bindNativeAd(nativeAd, ((AdViewHolder) holder).adView);
        }
        // Ad rows are bound from videos.get(position) as well, through the views their
        // VideoViewHolder part found.
        VideoModel item = videos.get(position);
        holder.nameText.setText(item.getTitle());
        // getDuration must parse as a decimal long; duration and size share one text view,
        // separated by spaces.
        holder.timeText.setText(FileUtils.formatDuration(Long.parseLong(item.getDuration()))
        + "     " + FileUtils.formatSize(item.getSize()));
        Glide.with(context).load(Uri.fromFile(new File(item.getPath()))).into(holder.thumbnail);
        // Set on each bind, since holders are reused.
        if (showMoreButton) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * An ad row is a full VideoViewHolder, so its constructor also finds the video views and sets
     * the click listeners, then adds the UnifiedNativeAdView.
     */
    class AdViewHolder extends VideoViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.ad_view);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameText, timeText;
        private CheckBox checkBox;
        private ImageView moreButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            thumbnail = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            // Positions reported here are adapter positions, which count ad rows too.
            itemView.setOnClickListener(v -> {
                listener.onItemClick(getAdapterPosition());
            });
            itemView.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition()));
            moreButton.setOnClickListener(v -> listener.onItemMenuClick(getAdapterPosition()));
        }
    }

    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Icon, rating and advertiser may be missing, so check them before showing.
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon clears the image but leaves the icon view's visibility as it was.
        if (icon == null) {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The advertiser is only shown when there is no rating. When a rating exists, it is
        // hidden.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                // INVISIBLE keeps the advertiser's space in the layout, unlike GONE for the
                // rating.
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }
        // setNativeAd comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Callbacks for row taps, long presses and the more button; the long-press result decides
     * whether the press is consumed.
     */
    public interface OnVideoItemListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onItemMenuClick(int position);
    }
}
