/*
 * Checks that SpannableText joins its segments into one text, with each segment's span over its
 * own characters and carrying its own color.
 */
package app.ui.text;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpannableTextTest {

    @Test
    public void segmentsAreLaidEndToEndWithTheirOwnStyle() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The empty append adds no span: ab and cde give two spans, the second starting at index
        // 2.
        SpannableText.DefaultMatrixUtils.create()
                .addSegment("ab")
                .append("").append("cde").setColor(Color.RED)
                .applyTo(view);

        Spanned text = (Spanned) view.getText();
        assertEquals("abcde", text.toString());
        SpannableText.StyledClickableSpan[] spans =
                text.getSpans(0, text.length(), SpannableText.StyledClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[1]));
        // The first span has no color of its own and leaves the paint's blue unchanged, while the
        // second sets red.
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLUE);
        spans[0].updateDrawState(paint);
        assertEquals(Color.BLUE, paint.getColor());
        spans[1].updateDrawState(paint);
        assertEquals(Color.RED, paint.getColor());
    }
}
