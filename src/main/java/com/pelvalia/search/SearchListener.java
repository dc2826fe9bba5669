package com.pelvalia.search;

import com.pelvalia.events.SearchResultEvent;

/**
 * Receives the answer of an API request on the main thread.
 */
public interface SearchListener {

    void onSearchResult(SearchResultEvent event);
}
