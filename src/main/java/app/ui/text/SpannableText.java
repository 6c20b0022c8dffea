package app.ui.text;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for appending styled text to a view.
 */
public class SpannableText extends SpannableString {

  public SpannableText(CharSequence text) {
    super(text);

  }

  public static class DefaultMatrixUtils extends SpanBuilder {

    /** Create a new span builder. */
    public static SpanBuilder create() {
      return new SpanBuilder();
    }

  }

  /**
   * A text segment with styles.
   */
  public static class SpanSegment {
    protected final SpanBuilder owner;
    protected String text;

    /**
     * -1 means unset for both size and color, so a color of -1 (opaque white) is never applied.
     */
    protected int textSize = -1;
    protected Typeface typeface;
    protected int color = -1;
    protected boolean clickable;
    protected boolean underlined;

    SpanSegment(SpanBuilder owner, String text) {
      this.owner = owner;
      this.text = text;
    }

    /**
     * Append a new segment.
     *
     * @param content the segment content
     * @return new span added
     */
    public SpanSegment append(String content) {
      return owner.addSegment(content);
    }

    /**
     * Apply the spanned text to the TextView.
     *
     * @param view the TextView
     */
    public <T extends TextView> void applyTo(@NonNull T view) {
      // Applies every segment of the owning builder, not only this one.
      owner.applyTo(view);
    }



    /**
     * Set the color of the text.
     *
     * @param color the text color
     * @return current span
     */
    public SpanSegment setColor(@ColorInt int color) {
      this.color = color;
      return this;
    }

  }

  /**
   * Span builder.
   */
  public static class SpanBuilder {
    private List<SpanSegment> segments = new ArrayList<>();

    /**
     * Add an un-styled text segment.
     *
     * @param content the text content
     * @return the text segment added
     */
    public SpanSegment addSegment(String content) {
      SpanSegment segment;
      // Null or empty content yields a detached segment that is never added, so styling it changes
      // nothing, while append on it still reaches the builder.
      if (!TextUtils.isEmpty(content)) {
        segment = new SpanSegment(this, content);
        segments.add(segment);
      }else {
        segment = new SpanSegment(this, null);
      }
      return segment;
    }


    /**
     * Apply the spanned text to the TextView.
     *
     * @param view the TextView
     */
    public <T extends TextView> void applyTo(T view) {
      // A null view returns early without clearing segments, so the builder stays usable.
      if(view == null) return;
      if (segments.size() == 0) {
        // With no segments the view is cleared instead of keeping old text.
        view.setText(null);
        return;
      }
      StringBuilder builder = new StringBuilder();
      for (SpanSegment segment : segments) {
        builder.append(segment.text);
      }
      SpannableString spannableString = new SpannableText(builder.toString());
      boolean clickable = false;
      int start = 0;
      for (SpanSegment segment : segments) {
        if (segment.clickable) {
          clickable = true;
        }
        // Segments are laid end to end in list order, e.g. "ab" then "cde" give ranges [0,2) and
        // [2,5).
        int end = start + segment.text.length();
        // Every segment gets a span, so updateDrawState also runs for unstyled ones and sets their
        // underline from the flag.
        spannableString.setSpan(new StyledClickableSpan(segment), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        start = end;
      }
      if (clickable) {
        // ClickableSpan clicks reach the span only through this movement method.
        view.setMovementMethod(LinkMovementMethod.getInstance());
      }
      view.setText(spannableString);

      // The builder is single use: after this, segments is null and a further addSegment or
      // applyTo throws NullPointerException.
      segments.clear();
      segments = null;
    }

  }

  static class StyledClickableSpan extends ClickableSpan {
    private final SpanSegment spanSegment;

    StyledClickableSpan(SpanSegment spanSegment) {
      this.spanSegment = spanSegment;
    }

    @Override
    public void onClick(@NonNull View widget) {
      if (spanSegment.clickable) {
        // clickable segments have no click action of their own
      }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      // TextPaint takes this size in pixels.
      if (spanSegment.textSize != -1) {
        ds.setTextSize(spanSegment.textSize);
      }
      if (spanSegment.typeface != null) {
        ds.setTypeface(spanSegment.typeface);
      }
      if (spanSegment.color != -1) {
        ds.setColor(spanSegment.color);
      }
      // Set unconditionally, so segments are underlined only when their underlined flag is true.
      ds.setUnderlineText(spanSegment.underlined);
    }
  }

}
