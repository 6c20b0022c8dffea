package event;

import com.jaltalin.linkus.business.main.directory.SearchResult;

/**
 * Result of a search on the PBX for a keyword.
 */
public class RemoteSearchEvent {
    private final SearchResult result;
    private final String keyword;

    public RemoteSearchEvent(SearchResult result, String keyword) {
        this.result = result;
        this.keyword = keyword;
    }

    public SearchResult getResult() {
        return result;
    }

    public String getKeyword() {
        return keyword;
    }
}
