/*
 * Creates a ClientRecord from a cursor for ClientRecord.FACTORY.
 */
package app.net.json;

import app.json.JsonCursor;
import app.json.JsonReader;

final class ClientRecordCreator implements JsonReader {

    @Override
    public final Object read(JsonCursor cursor) {
        return new ClientRecord(cursor);
    }
}
