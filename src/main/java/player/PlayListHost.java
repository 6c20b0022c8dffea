package player;

import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.List;

/**
 * A list screen whose voicemails or recordings VoiceMailPlayer plays.
 */
public interface PlayListHost {

    /** Loads the list again from the PBX (also when the last row was deleted). */
    void refresh();

    /** The screen's own list of the rows, kept in step when a row is deleted; may be null. */
    List<VoiceRecordModel> getRecordList();
}
