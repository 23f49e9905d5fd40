/*
 * Supplies the audio row of a track adapter. AudioClipManager provides the data source and
 * listener registration, getLayoutHelper builds the row's drawing style, and the bind methods size
 * and fill each clip view. bindScrollItem draws a full clip with icon, color, name and waveform
 * overlay, sized from the clip's overlap offset against the total media duration. bindItem blanks
 * the same view and sizes it from the clip width. The enabled flag, set by setDragEnabled, decides
 * both whether the track counts as visible and which height bindItem uses.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.EditListener;
import com.jalralin.baseutils.utils.DimensionUtils;
import com.jalralin.baseutils.utils.FontCache;
import com.jalralin.bitmap.DataSourceProvider;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.AudioClip;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.data.AudioDataCache;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.widget.TrackWidget;
import com.jalralin.instashot.widget.WaveformWidget;
import com.jalralin.track.config.TimelineLayout;
import com.jalralin.track.layouts.TrackDecorator;
import com.jalralin.track.ui.TrackClipView;
import com.jalralin.track.utils.IconItemRenderer;
import com.jalralin.track.utils.WaveformWrapper2;
import com.jalralin.track.utils.TrackUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class AudioPanelDelegate implements TrackAdapterDelegate {
    private MediaClipManager trackManager;
    private Context context;
    private AudioClipManager clipManager;

    private boolean enabled = true;

    public AudioPanelDelegate(Context context) {
        this.context = context;
        trackManager = MediaClipManager.getInstance(context);
        clipManager = AudioClipManager.getInstance(context);
    }

    private int getOffset(VideoClip videoClip) {
        // Width in pixels for the clip, computed against the total duration of all media clips, so
        // it depends on that total as well as on the clip.
        return TimelineLayout.getOverlapOffset(videoClip, trackManager.getTotalDuration());
    }

    private int getIconRes(int type) {
        // Type 1 maps to the effect icon and 2 to the record icon. Any other value, including
        // unknown ones, maps to the music icon.
        if (type == 1) {
            return R.drawable.icon_track_effect;
        }
        if (type == 2) {
            return R.drawable.icon_track_record;
        }
        return R.drawable.icon_track_music;
    }

    @Override
    public void setCallback(EditListener listener) {
        clipManager.addListener(listener);
    }

    @Override
    public DataSourceProvider getTrackConfig() {
        return clipManager.getDataSourceProvider();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isVisibleTrack() {
        return this.enabled;
    }

    @Override
    public TrackDecorator getLayoutHelper() {
        TrackDecorator trackDecorator = TrackUtils.createTrackStyle(context, 2);
        trackDecorator.alpha = 0.5f;
        // Icon and text paddings are four-value arrays whose nonzero entries are fixed dp sizes.
        // Each field assigned here overrides what createTrackStyle returned.
        trackDecorator.iconPadding = new float[]{
                DimensionUtils.dpToPx(context, 5f),
                0,
                0,
                DimensionUtils.dpToPx(context, 5f)};
        trackDecorator.textPadding = new float[]{
                0,
                0,
                DimensionUtils.dpToPx(context, 2f),
                DimensionUtils.dpToPx(context, 5f)};
        trackDecorator.layoutHelper = new IconItemRenderer();
        trackDecorator.iconSize = DimensionUtils.dpToPx(context, 14f);
        trackDecorator.textOffset = DimensionUtils.dpToPx(context, 25f);
        trackDecorator.typeface = FontCache.getTypeface(context, "RobotoCondensed-Regular.ttf");
        trackDecorator.textColor = ContextCompat.getColor(context, R.color.text_track_audio_color);
        trackDecorator.textSize = DimensionUtils.spToPx(context, 9);
        return trackDecorator;
    }

    @Override
    public void release() {
        // Clears the shared AudioDataCache.INSTANCE as a whole, not just data for this delegate,
        // so other users of that cache lose it too.
        AudioDataCache.INSTANCE.clear();
    }

    @Override
    public Drawable getDrawableFor(@Nullable RecyclerView.ViewHolder viewHolder, VideoClip clip) {
        // The clip is cast to AudioClip, so passing any other VideoClip type throws
        // ClassCastException.
        return ContextCompat.getDrawable(context, getIconRes(((AudioClip) clip).getType()));
    }

    @Override
    public Drawable getDrawable(VideoClip clip) {
        // A new waveform drawable is created on each call.
        return new WaveformWrapper2(context, null, clip);
    }

    @Override
    public Paint getPaintFor(@Nullable RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    @Override
    public void removeCallback(EditListener listener) {
        clipManager.removeListener(listener);
    }

    @Override
    public XBaseViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        return new XBaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.track_clip_item_layout, viewGroup, false));
    }

    @Override
    public void bindScrollItem(TrackScrollCallback callback, XBaseViewHolder xBaseViewHolder, VideoClip videoClip) {
        // The cast requires an AudioClip, as in getDrawableFor.
        AudioClip audioClip = (AudioClip) videoClip;
        final TrackClipView clipView = (TrackClipView) xBaseViewHolder.getView(R.id.track_item);
        clipView.setRoundedEnabled(true);
        clipView.setPadding(0, 0, 0, 0);
        // Music, record and effect share one background color and differ only in icon. A clip that
        // is none of these keeps the icon and background left by the view's previous binding,
        // since views are recycled.
        if (audioClip.isMusic()) {
            clipView.setIconResource(R.drawable.icon_track_music);
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_music_color));
        } else if (audioClip.isRecord()) {
            clipView.setIconResource(R.drawable.icon_track_record);
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_music_color));
        } else if (audioClip.isEffect()) {
            clipView.setIconResource(R.drawable.icon_track_effect);
            clipView.setBackgroundColor(context.getResources().getColor(R.color.bg_track_music_color));
        }
        clipView.setText(audioClip.getName());
        clipView.setTextColor(context.getResources().getColor(R.color.text_track_audio_color));
        int offset = getOffset(audioClip);
        // A new overlay is built on each bind, and its offset is the clip's startTime converted to
        // timeline pixels.
        WaveformWidget overlay = new WaveformWidget(context, audioClip.waveformData, audioClip.getType(), 2, 2);
        overlay.setWaveHeight(23);
        overlay.setOffset((int) TimelineLayout.durationToPixels(audioClip.startTime));
        clipView.setOverlay(overlay);
        // Width comes from the overlap offset, not from getClipWidthPx as in bindItem.
        xBaseViewHolder.setViewWidth(R.id.track_item, offset);
        xBaseViewHolder.setViewHeight(R.id.track_item, TimelineLayout.getIndicatorX());
    }

    @Override
    public void bindItem(XBaseViewHolder xBaseViewHolder, VideoClip videoClip) {
        TrackClipView trackClipView = (TrackClipView) xBaseViewHolder.getView(R.id.track_item);
        // Clears everything bindScrollItem may have set, so a recycled view shows no leftover
        // text, icon, color or waveform.
        trackClipView.setText("");
        trackClipView.setIcon((Drawable) null);
        trackClipView.setBackgroundColor(0);
        trackClipView.setOverlay((TrackWidget) null);
        xBaseViewHolder.setViewWidth(R.id.track_item, TimelineLayout.getClipWidthPx(videoClip));
        // When dragging is disabled, the row is given the getThumbPadding height instead of
        // getIndicatorX.
        xBaseViewHolder.setViewHeight(R.id.track_item, this.enabled ? TimelineLayout.getIndicatorX() : TimelineLayout.getThumbPadding());
    }

    @Override
    public int getItemHeight() {
        return DimensionUtils.dpToPx(context, 14f);
    }

    @Override
    public void setDragEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
