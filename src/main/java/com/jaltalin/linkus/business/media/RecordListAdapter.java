/*
 * Renders voice-record rows in which the clicked row is the one left expanded, showing the caller
 * number, seek bar and timing. Expansion lives in each `VoiceRecordModel`'s expanded flag.
 * `toggleExpand` rewrites those flags for every item, animates the clicked row through
 * `ViewExpandHelper`, and collapses the previously open row in place or by rebinding it. `convert`
 * rebuilds a row from the model's expanded, paused and playing flags and its progress values, then
 * stores the row's seek bar and play-time view on the model. Play clicks and seek events go out
 * through the `SeekBarListener` given to `setListener`.
 */
package com.jaltalin.linkus.business.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.call.FloatWindowHelper;

import java.util.Date;
import java.util.List;

import event.RefreshEvent;

import player.SeekBarListener;

import log.Logger;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import org.greenrobot.eventbus.EventBus;

public class RecordListAdapter extends BaseRecordAdapter implements LoadMoreModule {

    /**
     * Pixel heights that the expand animation grows to and that `convert` sets directly, so
     * animated and rebound rows end at the same size.
     */
    private final int callerNumberHeight = (int) App.getInstance().getResources().getDimension(R.dimen.dim_16);
    private final int expandLayoutHeight = (int) App.getInstance().getResources().getDimension(R.dimen.dim_101);
    /**
     * May be null; every call through it is guarded.
     */
    private SeekBarListener listener;

    /**
     * Registering `civ_callback` for clicks and long clicks lets the base adapter route them to
     * its item-child listeners.
     */
    RecordListAdapter(List<VoiceRecordModel> data) {
        super(R.layout.item_record_list, data);
        addChildClickViewIds(R.id.civ_callback);
        addChildLongClickViewIds(R.id.civ_callback);
    }

    /**
     * Collapsed look, the mirror of `applyExpandedStyle`: no background, zero margins, 15/13/15/15
     * dp padding, no elevation or offset, and the divider shown. Changing one of the two usually
     * means changing the other.
     */
    private void resetItemStyle(View viewItem, BaseViewHolder view) {
        viewItem.setBackground(null);
        ViewUtils.setMargins(viewItem, 0, 0, 0, 0);
        Context appContext = App.getInstance().getAppContext();
        viewItem.setPadding(ScreenUtils2.dp2px(appContext, 15), ScreenUtils2.dp2px(appContext, 13), ScreenUtils2.dp2px(appContext, 15), ScreenUtils2.dp2px(appContext, 15));

        viewItem.setElevation(0);
        viewItem.setTranslationY(0);
        view.setGone(R.id.line_divider, false);
    }

    private void notifyPlayListener(int position) {
        if (listener != null) {
            listener.onPlayClicked(position);
        }
    }

    private void onPlayClick(int position, BaseViewHolder viewHolder, View viewItem) {
        // While the floating call window is up, playing is refused with a toast and a log entry,
        // and the row is not expanded either.
        if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
            ToastUtils.show(R.string.call_floatboard_notAllowed);
            Logger.log("悬浮窗不支持该操作");
            return;
        }
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance().getAppContext());
        firebaseAnalytics.logEvent("ad_audio_play", null);

        toggleExpand(true, position, viewHolder);
        // The listener is told to play 300 ms after expansion starts, posted through the row view
        // on the UI thread.
        viewItem.postDelayed(() -> notifyPlayListener(position), 300);
    }

    private void onContainClick(int position, BaseViewHolder viewHolder, View viewItem) {
        toggleExpand(false, position, viewHolder);
    }

    /**
     * Margins of 5 are passed to `ViewUtils.setMargins` as given, while padding is converted from
     * dp.
     */
    private void applyExpandedStyle(View viewItem, BaseViewHolder view) {
        viewItem.setBackgroundResource(R.drawable.shape_round_vm);
        ViewUtils.setMargins(viewItem, 5, 5, 5, 5);
        Context appContext = App.getInstance().getAppContext();
        viewItem.setPadding(ScreenUtils2.dp2px(appContext, 10), ScreenUtils2.dp2px(appContext, 8), ScreenUtils2.dp2px(appContext, 10), ScreenUtils2.dp2px(appContext, 10));

        viewItem.setElevation(5);
        viewItem.setTranslationY(1);
        view.setGone(R.id.line_divider, true);
    }

    /**
     * Posts a `RefreshEvent` first, then rewrites every item's flag. `position0` ends as the last
     * index that was expanded before this call; each flag is read before it is overwritten. For
     * example, with item 2 open and play clicked on item 4, `position0` is 2, item 4 becomes
     * expanded and all others become false.
     */
    private void toggleExpand(boolean expand, int position, @NonNull BaseViewHolder view) {
        EventBus.getDefault().post(new RefreshEvent());
        int position0 = -1;
        for (int i = 0; i < getData().size(); i++) {
            VoiceRecordModel item = getData().get(i);
            if (item.isExpanded()) {
                position0 = i;
            }
            if (i == position) {
                // playing keeps an already expanded item open, a plain click toggles it
                if (item.isExpanded() && expand) {
                    item.setExpanded(true);
                } else {
                    item.setExpanded(!item.isExpanded());
                }
            } else {
                item.setExpanded(false);
            }
        }

        View viewItem = view.getView(R.id.rl_contain);
        // The branch follows the clicked row's `expand_layout` visibility, not its model flag. A
        // hidden layout means the row is opened now.
        if (view.getView(R.id.expand_layout).getVisibility() == View.GONE) {
            ViewExpandHelper.expand(view.getView(R.id.tv_caller_number), callerNumberHeight);
            ViewExpandHelper.expand(view.getView(R.id.expand_layout), expandLayoutHeight);
            applyExpandedStyle(viewItem, view);
            RecyclerView recyclerView = getRecyclerView();
            // -1 means no row was open. An on-screen holder is wrapped in a new `BaseViewHolder`
            // and collapsed with animation. An off-screen one is rebound by `notifyItemChanged`,
            // and `convert` then draws it from its now-false flag.
            if (position0 != -1) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position0);
                if (null != holder) {
                    BaseViewHolder viewHolder = new BaseViewHolder(holder.itemView);
                    collapseItem(viewHolder, viewHolder.getView(R.id.rl_contain));
                } else {
                    notifyItemChanged(position0);
                }
            }
        } else if (!expand) {
            collapseItem(view, viewItem);
        }
    }

    /**
     * Style is reset at once, while both views then animate shut.
     */
    private void collapseItem(@NonNull BaseViewHolder view, View viewItem) {
        resetItemStyle(viewItem, view);
        ViewExpandHelper.collapse(view.getView(R.id.tv_caller_number));
        ViewExpandHelper.collapse(view.getView(R.id.expand_layout));
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    @Override
    protected void convert(BaseViewHolder view, VoiceRecordModel model) {
        // This position is captured by every listener set below, so it refers to the model's index
        // at bind time.
        Context context = getContext();
        final int position = getItemPosition(model);

        View expandLayout = view.getView(R.id.expand_layout);
        View callerNumber = view.getView(R.id.tv_caller_number);
        View viewItem = view.getView(R.id.rl_contain);
        ViewGroup.LayoutParams layoutParams = expandLayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = callerNumber.getLayoutParams();

        // Rebinding skips animation: expanded rows get their final heights directly, and collapsed
        // rows are only marked gone so a later expand can animate from gone.
        if (model.isExpanded()) {
            layoutParams.height = expandLayoutHeight;
            expandLayout.setLayoutParams(layoutParams);
            layoutParams2.height = callerNumberHeight;
            callerNumber.setLayoutParams(layoutParams2);
            view.setGone(R.id.expand_layout, false);
            view.setGone(R.id.tv_caller_number, false);
            applyExpandedStyle(viewItem, view);
        } else {
            view.setGone(R.id.expand_layout, true);
            view.setGone(R.id.tv_caller_number, true);
            resetItemStyle(viewItem, view);
        }

        view.setText(R.id.tv_caller_name, model.getCallername());
        view.setText(R.id.tv_caller_number, model.getCallbackNumber());

        BadgeView badgeView = view.getView(R.id.badge_tag);
        badgeView.showDotView(false);

        view.setVisible(R.id.line_divider, !model.isLast());
        // Pause is checked before playing, so a model with both flags shows the paused look. The
        // name turns blue in either state.
        if (model.isPause()) {
            view.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            view.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
        } else if (model.isPlaying()) {
            view.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            view.setImageResource(R.id.iv_play_control, R.drawable.icon_pause);
        } else {
            view.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.text_title));
            view.setImageResource(R.id.iv_play_control, R.drawable.icon_play);

        }
        SeekBar seekBar = view.getView(R.id.seekBar);
        // A duration string that is not all digits gives a max of 0. Max, progress and the
        // formatted times all use the same unit.
        int duration = TextUtils.isDigitsOnly(model.getDuration()) ? Integer.parseInt(model.getDuration()) : 0;
        int progress = model.getPlayProgress();
        int secondaryProgress = model.getCacheProgress();

        seekBar.setMax(duration);
        seekBar.setProgress(progress);
        seekBar.setSecondaryProgress(secondaryProgress);

        // The listener is replaced on every bind so that it reports this row's position. Start of
        // tracking is ignored.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(position, seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(position, seekBar);
                }
            }
        });

        // Seeking is possible only while the record is playing or paused.
        seekBar.setEnabled(model.isPlaying() || model.isPause());

        // While playing, a loading animation replaces the thumb when progress is 0 or the cached
        // amount lags behind it. Progress 12 with cache 8 shows loading, and progress 12 with
        // cache 20 shows the plain thumb. The cast relies on `animlist_loading` being an animation
        // list.
        if (model.isPlaying()) {
            if (progress == 0 || secondaryProgress < progress) {
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.animlist_loading, null));
                AnimationDrawable drawable = ((AnimationDrawable) seekBar.getThumb());
                drawable.start();
            } else {
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
            }
        } else {
            seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
        }

        // The multiplication by `1000L` is done in long arithmetic, turning the model's timestamp
        // in seconds into milliseconds for `Date`.
        long timestamp = model.getTimestamp() * 1000L;
        view.setText(R.id.tv_date, DateUtils.formatDate(context, new Date(timestamp)));

        String soundDurationSum = model.getDuration();
        int soundDurationReal = TextUtils.isDigitsOnly(soundDurationSum) ? Integer.parseInt(soundDurationSum) : 0;
        soundDurationSum = DateUtils.formatDuration(soundDurationReal);
        // The same formatted duration appears twice, once wrapped in parentheses.
        view.setText(R.id.tv_duration0, "("+soundDurationSum+")");
        view.setText(R.id.tv_duration, soundDurationSum);

        String playProgress = DateUtils.formatDuration(progress);
        TextView tvPlayTime = view.getView(R.id.tv_played_time);
        tvPlayTime.setText(playProgress);

        // The model keeps references to this row's seek bar and play-time view, so playback code
        // can update them without a rebind.
        VoiceRecordModel item = getItem(position);
        if (null != item) {
            item.setSeekBar(seekBar);
            item.setTvPlayTime(tvPlayTime);
        }

        // The clicked control is passed as `viewItem`; `onPlayClick` uses it only to post the
        // delayed listener call.
        view.getView(R.id.iv_play_control).setOnClickListener(view2 -> onPlayClick(position, view, view2));
        // A click here only toggles expansion and never starts playback. The listener sits on
        // whatever `getRootView` returns for `rl_contain`.
        view.getView(R.id.rl_contain).getRootView().setOnClickListener(view2 -> onContainClick(position, view, view2));
    }

    void setListener(SeekBarListener listener) {
        this.listener = listener;
    }
}
