/*
 * Checks that JsonCursor reads a JSON array's values in order as int, string and long, and gives 0
 * or null once the array is used up.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCursorTest {

    @Test
    public void readsInOrderAndGivesDefaultsPastTheEnd() throws Exception {
        JsonCursor cursor = new JsonCursor("[7,\"1001\",1700000000000]");
        assertEquals(7, cursor.nextInt());
        assertEquals("1001", cursor.nextString());
        // 1700000000000 is too large for an int, so it is read with nextLong.
        assertEquals(1700000000000L, cursor.nextLong());
        assertEquals(0, cursor.nextInt());
        assertNull(cursor.nextString());
    }
}
