/*
 * Two outcomes a definition fetch reports back: fetched, or failed.
 */
package com.elleren.project;

/**
 * Result of DefinitionCache.fetchDefinition.
 */
public interface FetchCallback {
    void onDefinitionFetched();

    void onDefinitionFetchFailed();
}
