package com.elleren.project;

/**
 * Where the search for the connected ECU's definition stands.
 */
final class InitState {
    static final int AWAITING_DEFINITION = 0;
    static final int DEFINITION_FOUND = 1;
    static final int DEFINITION_UNAVAILABLE = 2;

    private InitState() {
    }
}
