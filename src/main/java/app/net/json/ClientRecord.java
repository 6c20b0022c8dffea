/*
 * Holds one call record read positionally from a JsonCursor; only state and call type are exposed.
 */
package app.net.json;

import app.json.JsonCursor;
import app.json.JsonReader;

import org.json.JSONException;

import app.manager.ErrorReporter;

public final class ClientRecord {
    private String clientId;
    private int state;
    private long startTime;

    private int callType;
    private int direction;
    private int flag;

    public static final JsonReader<ClientRecord> FACTORY = new ClientRecordCreator();

    /**
     * Fields are read in fixed order. A JSONException is reported and leaves the remaining fields
     * at 0 or null.
     */
    protected ClientRecord(JsonCursor cursor) {
        try {
            clientId = cursor.nextString();
            state = cursor.nextInt();
            startTime = cursor.nextLong();

            callType = cursor.nextInt();
            direction = cursor.nextInt();
            flag = cursor.nextInt();
        } catch (JSONException e) {
            ErrorReporter.report(e, "CFToClientDS");
        }
    }

    public final int getState() {
        return state;
    }

    public final int getCallType() {
        return callType;
    }
}
