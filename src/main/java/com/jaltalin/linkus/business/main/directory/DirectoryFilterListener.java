package com.jaltalin.linkus.business.main.directory;

/**
 * Receives the result of a directory search (a BaseContactDirectory or a DirectorySearchHelper
 * run) on the main thread.
 */
public interface DirectoryFilterListener {

    /** The search finished; result holds the matched rows. */
    void filterComplete(SearchResult result);
}
