/*
 * RecyclerView adapter that draws voicemail records as rows that can expand to show a playback
 * seek bar and, when speech-to-text is enabled, a transcript. convert binds each row from its
 * VoiceRecordModel and wires its clicks: the play button expands the row through toggleExpand and
 * then forwards to the SeekBarListener; the transcription icon runs startTranscription on a
 * BackgroundTask; a tap on the row toggles expansion. Expansion is stored on each model, and
 * toggleExpand leaves at most the clicked row expanded in the models. The sttStatus value on each
 * model drives the transcription icon and transcript: 0 plain icon, 1 loading animation, 2 filled
 * icon with transcript shown.
 */
package com.jaltalin.linkus.business.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ScreenUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.model.VoiceRecordModel;

import app.call.FloatWindowHelper;
import app.call.SdkHolder;

import app.extension.sync.ExtensionManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.RefreshEvent;

import player.SeekBarListener;

import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;

import org.greenrobot.eventbus.EventBus;
import log.Logger;

public class VoiceMailListAdapter extends BaseRecordAdapter implements LoadMoreModule {
    /**
     * Target heights for the animated expansion of the number line and the expand layout, read
     * once from app resources when the adapter is built.
     */
    private final int numberHeight = (int) App.getInstance().getResources().getDimension(R.dimen.dim_16);
    private final int expandHeight = (int) App.getInstance().getResources().getDimension(R.dimen.dim_101);
    /**
     * -1 means no row is expanded; toggleExpand updates it only on its animated expand and
     * collapse paths.
     */
    private int expandedPosition = -1;

    /**
     * May stay null; every use below checks for null first.
     */
    private SeekBarListener playbackListener;
    private final VoiceMailPlayer sttController;
    /**
     * Holds the latest transcription task; each tap replaces it, and only cancellation clears it.
     */
    private BackgroundTask<Void, Void, Integer> sttTask;

    /**
     * Registers child view ids so the base adapter's child click listeners fire for the callback,
     * info and transcription views, plus long clicks on the callback view.
     */
    VoiceMailListAdapter(List<VoiceRecordModel> data, VoiceMailPlayer controller) {
        super(R.layout.item_voice_mail_list, data);

        this.sttController = controller;

        addChildClickViewIds(R.id.civ_callback, R.id.iv_info, R.id.civ_transcription);
        addChildLongClickViewIds(R.id.civ_callback);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoiceRecordModel item) {
        Context context = getContext();
        // The position is captured here and used by every listener set below, so they report the
        // position as of the last bind.
        int position = getItemPosition(item);

        BadgeView tagView = helper.getView(R.id.badge_tag);
        helper.setText(R.id.tv_caller_name, sttController.getDisplayName(item));
        helper.setText(R.id.tv_caller_number, item.getCallbackNumber());
        helper.setVisible(R.id.line_divider, !item.isLast());
        // Only a case-insensitive "yes" counts as read; any other value, including null, shows the
        // unread dot.
        boolean isRead = "yes".equalsIgnoreCase(item.getIsread());
        tagView.showDotView(!isRead);
        updatePlayState(context, helper, item, isRead);
        // The info icon is hidden when the model has no read status entries.
        helper.setGone(R.id.iv_info, !CollectionUtils.isNotEmpty(item.getGvReadStatusModelList()));
        helper.setGone(R.id.civ_transcription, !item.isSTTEnable());

        View expandLayout = helper.getView(R.id.expand_layout);
        View numberView = helper.getView(R.id.tv_caller_number);
        numberView.requestLayout();

        ViewGroup.LayoutParams lp = expandLayout.getLayoutParams();
        ViewGroup.LayoutParams lp1 = numberView.getLayoutParams();

        View containView = helper.getView(R.id.rl_contain);
        // On rebind, an expanded row gets the same fixed heights that toggleExpand animates to, so
        // a recycled or refreshed row shows its final state without animating.
        if (item.isExpanded()) {
            applyExpandedStyle(containView, helper);
            lp.height = expandHeight;
            expandLayout.setLayoutParams(lp);

            lp1.height = numberHeight;
            numberView.setLayoutParams(lp1);

            helper.setGone(R.id.expand_layout, false);
            helper.setGone(R.id.tv_caller_number, false);

            if (item.isSTTEnable()) {
                TextView sttTv = helper.getView(R.id.tv_stt_content);
                ImageView sttIv = helper.getView(R.id.civ_transcription);
                ViewGroup.LayoutParams sp = sttTv.getLayoutParams();

                updateSttIcon(item, context, sttIv);

                // Status 2 means the transcript is shown; its height comes from measureSttHeight
                // and is capped there.
                if (item.getSttStatus() == 2) {
                    sttTv.setVisibility(View.VISIBLE);
                    sttTv.setText(item.getSttContent());
                    sp.height = measureSttHeight(item.getSttContent(), sttTv);
                    sttTv.setLayoutParams(sp);
                } else {
                    sttTv.setVisibility(View.GONE);
                }
            }

        } else {
            applyCollapsedStyle(containView, helper);

            helper.setGone(R.id.expand_layout, true);
            helper.setGone(R.id.tv_caller_number, true);
            helper.setGone(R.id.tv_stt_content, true);
        }

        SeekBar seekBar = helper.getView(R.id.seekBar);
        // Duration must be a numeric string, otherwise parseInt throws; it is in the same unit as
        // the play and cache progress, since all three feed the same seek bar.
        int duration = Integer.parseInt(item.getDuration());
        int playProgress = item.getPlayProgress();
        int cacheProgress = item.getCacheProgress();

        seekBar.setMax(duration);
        seekBar.setProgress(playProgress);
        seekBar.setSecondaryProgress(item.getCacheProgress());
        // The listener is replaced on every bind so a recycled seek bar reports this row's
        // position and not an earlier one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (playbackListener != null) {
                    playbackListener.onProgressChanged(position, seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playbackListener != null) {
                    playbackListener.onStopTrackingTouch(position, seekBar);
                }
            }
        });
        // The seek bar is draggable only while the item is paused or playing.
        seekBar.setEnabled(item.isPause() || item.isPlaying());
        if (item.isPlaying()) {
            // show a loading thumb until the cached part has caught up with playback
            if (playProgress == 0 || cacheProgress < playProgress) {
                // The cast relies on animlist_loading inflating to an AnimationDrawable; any other
                // drawable type would throw here.
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.animlist_loading, null));
                ((AnimationDrawable) seekBar.getThumb()).start();
            } else {
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
            }
        } else {
            seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.shape_seekbar_paly, null));
        }

        // The date string holds seconds; it is trimmed and scaled to milliseconds for Date, e.g.
        // "120" becomes 120000 ms.
        long time = Long.parseLong(item.getDateTime().trim()) * 1000;
        helper.setText(R.id.tv_date, DateUtils.formatDate(context, new Date(time)));

        String duraStr = DateUtils.formatDuration(duration);
        helper.setText(R.id.tv_duration0, "(" + duraStr + ")");
        helper.setText(R.id.tv_duration, duraStr);

        String playStr = DateUtils.formatDuration(playProgress);
        TextView playTv = helper.getView(R.id.tv_played_time);
        playTv.setText(playStr);

        // Stores the bound seek bar and played-time view on the model, so code holding the model
        // can update this row's progress views directly.
        VoiceRecordModel model = (VoiceRecordModel) getItem(position);
        if (model != null) {
            model.setSeekBar(seekBar);
            model.setTvPlayTime(playTv);
        }

        // Play is refused while the call float window is showing. Otherwise the row is expanded
        // with playAudio true, which keeps an already expanded row open instead of collapsing it.
        helper.getView(R.id.iv_play_control).setOnClickListener(v -> {
            if (FloatWindowHelper.getInstance().isFloatWindowShowing()) {
                ToastUtils.showWarning(R.string.call_floatboard_notAllowed);
                Logger.info("悬浮窗不支持该操作");
                return;
            }

            FirebaseAnalytics.getInstance(App.getInstance().getAppContext()).logEvent("ad_audio_play", null);

            toggleExpand(true, position, helper);

            // The listener is told about the click 300 ms after the expand is triggered.
            v.postDelayed(() -> {
                if (playbackListener != null) {
                    playbackListener.onPlayClicked(position);
                }
            }, 300);
        });

        helper.getView(R.id.civ_transcription).setOnClickListener(v -> {
            // Status 1 means a transcription request is already running, so repeated taps start no
            // second request.
            if (item.getSttStatus() == 1) {
                return;
            }
            startTranscription(context, item, position, helper);
        });
        // A tap on the row's root toggles expansion without playing, so it collapses an open row.
        helper.getView(R.id.rl_contain).getRootView().setOnClickListener(view -> {
            toggleExpand(false, position, helper);
        });
    }

    /**
     * Paused and playing rows get a blue name and the matching play or pause icon; idle rows are
     * gray when read and title-colored when unread, with a disabled info icon only for read ones.
     */
    private void updatePlayState(Context context, BaseViewHolder helper, VoiceRecordModel item, boolean isRead) {
        if (item.isPause()) {
            helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            helper.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
            helper.setImageResource(R.id.iv_info, R.drawable.ic_exclamation);
        } else if (item.isPlaying()) {
            helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.blue));
            helper.setImageResource(R.id.iv_play_control, R.drawable.icon_pause);
            helper.setImageResource(R.id.iv_info, R.drawable.ic_exclamation);
        } else {
            if (isRead) {
                helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.gray_5));
                helper.setImageResource(R.id.iv_info, R.drawable.ic_exclamation_disable);
            } else {
                helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.text_title));
                helper.setImageResource(R.id.iv_info, R.drawable.ic_exclamation);
            }
            helper.setImageResource(R.id.iv_play_control, R.drawable.icon_play);
        }
    }

    /**
     * Posts a RefreshEvent, then updates the models in one pass: it records the last row that was
     * expanded before this call, flips the clicked row (or keeps it open for play), and collapses
     * every other row and resets its sttStatus to 0. The views are then changed based on what is
     * on screen, not on the models.
     */
    private void toggleExpand(boolean playAudio, int position, BaseViewHolder helper) {
        EventBus.getDefault().post(new RefreshEvent());

        Context context = App.getInstance().getAppContext();
        int previousExpandedPosition = -1;

        for (int i = 0; i < getData().size(); i++) {
            VoiceRecordModel item = getData().get(i);
            if (item.isExpanded()) {
                previousExpandedPosition = i;
            }

            if (i == position) {
                if (item.isExpanded() && playAudio) {
                    item.setExpanded(true);
                } else {
                    item.setExpanded(!item.isExpanded());
                }
            } else {
                item.setExpanded(false);
                item.setSttStatus(0);
            }
        }

        View containView = helper.getView(R.id.rl_contain);
        // A hidden expand layout means this row is visibly collapsed, so it is animated open.
        if (helper.getView(R.id.expand_layout).getVisibility() == View.GONE) {
            setExpandedPosition(position);

            helper.setTextColor(R.id.tv_caller_name, context.getResources().getColor(R.color.gray_9));
            ViewExpandHelper.expand(helper.getView(R.id.tv_caller_number), numberHeight);
            ViewExpandHelper.expand(helper.getView(R.id.expand_layout), expandHeight);
            applyExpandedStyle(containView, helper);
            helper.setImageResource(R.id.civ_transcription, R.drawable.icon_transcription_normal);

            RecyclerView recyclerView = getRecyclerView();
            // The previously expanded row is collapsed in place if its holder is attached;
            // otherwise notifyItemChanged makes convert rebind it from its now collapsed model
            // when it is shown again.
            if (previousExpandedPosition != -1) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(previousExpandedPosition);
                if (viewHolder != null) {
                    BaseViewHolder baseViewHolder = new BaseViewHolder(viewHolder.itemView);
                    bindExpandedItem(context, previousExpandedPosition, baseViewHolder, baseViewHolder.getView(R.id.rl_contain));
                } else {
                    notifyItemChanged(previousExpandedPosition);
                }
            }

        } else if (!playAudio) {
            setExpandedPosition(-1);
            bindExpandedItem(context, position, helper, containView);
        }
    }

    /**
     * Collapses a row: refreshes its play state colors and icons, applies the collapsed style,
     * toggles its transcript through bindSttContent and animates the number line and expand layout
     * closed.
     */
    private void bindExpandedItem(Context context, int position, BaseViewHolder helper, View containView ) {
        VoiceRecordModel data = getItem(position);
        boolean isRead = "yes".equalsIgnoreCase(data.getIsread());
        updatePlayState(context, helper, data, isRead);
        applyCollapsedStyle(containView, helper);
        bindSttContent(helper, data);

        ViewExpandHelper.collapse(helper.getView(R.id.tv_caller_number));
        ViewExpandHelper.collapse(helper.getView(R.id.expand_layout));
    }

    /**
     * Toggles the transcript. It returns at once when STT is disabled. A hidden transcript with
     * status 2 is filled, animated open to the measured height and, for an unread item, marked
     * read through the player; in any other case the transcript collapses and the status goes back
     * to 0. The icon is refreshed last.
     */
    public void bindSttContent(BaseViewHolder helper, VoiceRecordModel item) {
        if (!item.isSTTEnable()) {
            return;
        }
        TextView sttTv = helper.getView(R.id.tv_stt_content);
        ImageView sttIv = helper.getView(R.id.civ_transcription);
        sttController.setKeyword(null);

        if (sttTv.getVisibility() == View.GONE && item.getSttStatus() == 2) {
            sttTv.setText(item.getSttContent());
            ViewExpandHelper.expand(sttTv, measureSttHeight(item.getSttContent(), sttTv));

            // Only an exact "no" triggers the read toggle, unlike the case-insensitive "yes" check
            // in convert.
            if ("no".equals(item.getIsread())) {
                int itemPosition = getItemPosition(item);
                sttController.toggleReadStatus(itemPosition);
            }
        } else {
            ViewExpandHelper.collapse(sttTv);
            item.setSttStatus(0);
        }
        updateSttIcon(item, App.getInstance().getAppContext(), sttIv);
    }

    /**
     * Runs one transcription attempt. Content already on the model is captured before the task
     * starts; if present, the task returns 0 without any network call and onPostExecute shows it.
     * Otherwise it checks connectivity, marks the item in progress and sends a JSON request with
     * msg_id and ext_num through the SDK, returning the result code.
     */
    private void startTranscription(Context context, VoiceRecordModel item, int position, BaseViewHolder helper) {
        VoiceRecordModel s = getData().get(position);
        String sttContent = s.getSttContent();

        sttTask = new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                sttTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading animation starts only when a request will actually be sent.
                if (TextUtils.isEmpty(sttContent)) {
                    startLoadingAnimation(context, (ImageView) helper.getView(R.id.civ_transcription));
                }
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                if (!TextUtils.isEmpty(sttContent)) {
                    return 0;
                }

                // -100: no network, -101: server not reachable
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    return -100;
                }
                if (!NetworkUtils.isConnected()) {
                    return -101;
                }

                // Keyword and status 1 are set on the background thread, just before the request.
                sttController.setKeyword(item.getMsgId());
                item.setSttStatus(1);

                Map<String, Object> jsMsg = new HashMap<>();
                jsMsg.put("msg_id", item.getMsgId());
                jsMsg.put("ext_num", ExtensionManager.getInstance().getExtensionNumber());
                return SdkHolder.getInstance().getApi().commonJniOperateBlock(7, JSON.toJSONString(jsMsg)).getCode();
            }

            @Override
            protected void onPostExecute(Integer result) {
                // If the row was collapsed while the task ran, the result is dropped and no toast
                // or icon change is shown.
                if (helper.getView(R.id.expand_layout).getVisibility() == View.GONE) {
                    return;
                }

                // Code 0 with captured content sets status 2 and opens the transcript; any
                // non-zero code resets the status, restores the icon and shows a toast chosen by
                // the code.
                if (result == 0) {
                    if (!TextUtils.isEmpty(sttContent)) {
                        item.setSttStatus(2);
                        bindSttContent(helper, item);
                    }
                } else {
                    item.setSttStatus(0);
                    updateSttIcon(item, context, (ImageView) helper.getView(R.id.civ_transcription));
                    if (result == -100) {
                        ToastUtils.show(R.string.nonetworktip_error);
                    } else if (result == -101) {
                        ToastUtils.show(R.string.call_connect_server);
                    } else {
                        ToastUtils.show(R.string.voicemail_tip_stt_failed);
                    }
                }
            }
        };
        // Starts the task; a new task object is built on every tap that gets past the status
        // check.
        sttTask.executeParallel(new Void[0]);
    }

    /**
     * Maps sttStatus to the icon: 0 plain, 1 loading animation, any other value the filled icon.
     */
    public void updateSttIcon(VoiceRecordModel item, Context context, ImageView sttIv) {
        if (item.getSttStatus() == 0) {
            setSttIcon(sttIv, false);
        } else if (item.getSttStatus() == 1) {
            startLoadingAnimation(context, sttIv);
        } else {
            setSttIcon(sttIv, true);
        }
    }

    public void setExpandedPosition(int expandedPosition) {
        this.expandedPosition = expandedPosition;
    }

    /**
     * Shows the gray loading icon and runs anim_loading on it with a linear interpolator, so it
     * moves at constant speed until setSttIcon clears it.
     */
    private void startLoadingAnimation(Context context, ImageView sttIv) {
        sttIv.setImageResource(R.drawable.icon_loading_gray);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_loading);
        animation.setInterpolator(new LinearInterpolator());
        sttIv.startAnimation(animation);
    }

    /**
     * setPadding takes left, top, right, bottom, so the 10 dp value is used for both sides and the
     * bottom and 8 dp for the top; the divider is hidden while the row is raised.
     */
    private void applyExpandedStyle(View containView, BaseViewHolder helper) {
        containView.setBackgroundResource(R.drawable.shape_round_vm);
        ViewUtils.setMargins(containView, 5, 5, 5, 5);
        Context context = App.getInstance().getAppContext();
        int top = ScreenUtils2.dp2px(context, 8);
        int end = ScreenUtils2.dp2px(context, 10);
        containView.setPadding(end, top, end, end);
        // setElevation and setTranslationY take pixels, not dp.
        containView.setElevation(5);
        containView.setTranslationY(1);
        helper.setGone(R.id.line_divider, true);
    }

    /**
     * Undoes applyExpandedStyle: no background, no margins, 15 dp on the sides and bottom, 13 dp
     * on top, no elevation, divider shown.
     */
    private void applyCollapsedStyle(View containView, BaseViewHolder helper) {
        containView.setBackground(null);
        ViewUtils.setMargins(containView, 0, 0, 0, 0);
        Context context = App.getInstance().getAppContext();
        int top = ScreenUtils2.dp2px(context, 13);
        int end = ScreenUtils2.dp2px(context, 15);
        containView.setPadding(end, top, end, end);
        containView.setElevation(0);
        containView.setTranslationY(0);
        helper.setGone(R.id.line_divider, false);
    }

    /**
     * Clearing the animation stops the loading animation started by startLoadingAnimation.
     */
    private void setSttIcon(ImageView sttIv, boolean isFill) {
        sttIv.setImageResource(isFill ? R.drawable.icon_transcription_clicked : R.drawable.icon_transcription_normal);
        sttIv.clearAnimation();
    }

    /**
     * Measures the text at a 315 dp width, adds 3 dp, caps the result at 176 dp and adds 24 dp. At
     * density 2 a 400 px text gives 406, capped to 352, returned as 400 px.
     */
    private int measureSttHeight(String text, TextView sttTv) {
        Context context = App.getInstance().getAppContext();
        int maxWidth = ScreenUtils2.dp2px(context, 315);
        int measureHeight = ViewUtils.measureTextHeight(sttTv, text, maxWidth) + ScreenUtils2.dp2px(context, 3);
        int maxHeight = ScreenUtils2.dp2px(context, 176);
        return Math.min(measureHeight, maxHeight) + ScreenUtils2.dp2px(context, 24);
    }

    void setPlaybackListener(SeekBarListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    // every item gets its own view type
    @Override
    protected int getDefItemViewType(int position) {
        // Because the type equals the position, a holder is reused only for the same position, so
        // a row's expanded heights and styles never carry over to another item.
        return position;
    }

    /**
     * Returns -1 when no row has been expanded through toggleExpand's animated paths.
     */
    public int getExpandedPosition() {
        return expandedPosition;
    }
}
