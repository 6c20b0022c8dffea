/*
 * Binds one conference row for an adapter that calls bindViews once per row view and handleData on
 * every bind. bindViews caches the child views, the context and a blue highlight span in fields.
 * handleData then fills them from a ConferenceModel: it highlights the name, picks an icon by
 * admin, formats the time and shows the member count. The divider is hidden on the last row, found
 * by comparing the position with the size of ConferenceManager's current conference list.
 */
package app.conference.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.utils.DateUtils;
import com.jaltalin.linkus.model.ConferenceModel;

import app.call.ConferenceManager;

import app.extension.sync.ExtensionManager;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kale.adapter.item.AdapterItem;

/**
 * The fields are only valid after bindViews has run, because handleData reads all of them.
 */
public class ConferenceItem implements AdapterItem<ConferenceModel> {

    private Context context;
    private TextView nameView, countView, timeView;
    private ImageView statusView;
    private View bottomLine;


    private ForegroundColorSpan highlightSpan = null;

    @Override
    public int getLayoutResId() {
        return R.layout.item_conference_combine;
    }

    @Override
    public void bindViews(@NonNull View root) {
        context = root.getContext();

        nameView = root.findViewById(R.id.conference_name_tv);
        countView = root.findViewById(R.id.conference_count_tv);
        timeView = root.findViewById(R.id.conference_time_tv);
        statusView = root.findViewById(R.id.conference_status_iv);
        bottomLine = root.findViewById(R.id.bottom_line);

        // One span object is created per row view and reused on every bind of that row.
        highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
    }

    @Override
    public void setViews() { }

    @Override
    public void handleData(ConferenceModel data, int position) {
        // The list is fetched only for its size, to spot the last position. It has to match the
        // adapter's data, or the divider lands on the wrong row.
        List<ConferenceModel> conferenceList = ConferenceManager.getInstance().getConferenceList(context);

        SpannableStringBuilder nameSsb = new SpannableStringBuilder(data.getName());
        // Unlike the combined item, the end is not clamped here, so the model's end must not
        // exceed the name length or setSpan throws.
        if (data.getHighlightedNameStart() > -1 && data.getHighlightedNameEnd() >= data.getHighlightedNameStart()) {
            nameSsb.setSpan(highlightSpan, data.getHighlightedNameStart(), data.getHighlightedNameEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        boolean master = Objects.equals(data.getAdmin(), ExtensionManager.getInstance().getCurrentExtension());
        if (master) {
            statusView.setImageResource(R.drawable.ic_callout);
        } else {
            statusView.setImageResource(R.drawable.ic_callin);
        }

        String time = data.getUpdateTime();
        // A value starting with "1" is read as a millisecond timestamp and formatted through a
        // Date; the rest of it must be digits for parseLong. Other values are shown as they are.
        if (time.startsWith("1")) {
            time =  DateUtils.formatDate(context, new Date(Long.parseLong(data.getUpdateTime())));
        }
        timeView.setText(time);

        nameView.setText(nameSsb);
        countView.setText(String.format("(%s)", context.getString(R.string.conference_list_member, data.getMemberList().size())));

        // With 4 conferences, position 3 hides the bottom line as INVISIBLE, which keeps its
        // height. Every other position shows it.
        if (position == conferenceList.size() - 1) {
            bottomLine.setVisibility(View.INVISIBLE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }
}
