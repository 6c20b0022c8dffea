package event;

import com.jaltalin.linkus.business.calllog.online.process.ProcessUpdateVO;

/**
 * The process result of an online call log entry was updated.
 */
public class CdrProcessEvent {
    private final ProcessUpdateVO processUpdate;

    public CdrProcessEvent(ProcessUpdateVO processUpdate) {
        this.processUpdate = processUpdate;
    }

    public ProcessUpdateVO getProcessUpdate() {
        return processUpdate;
    }
}
