package com.elleren.ms3;

/**
 * Told by the card states what to show and when the card is ready for listing.
 */
public interface StatusListener {

    void setStatus(String status);

    void onCardReady();

    void clearStatus();
}
