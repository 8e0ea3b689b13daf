package com.elleren.channel;

public abstract class ChannelBase {

  /**
   * Returns true for channels whose value is computed locally; false by default.
   */
  public boolean isComputed() {
    // Subclasses computed locally, such as TimeChannel, override this to return true.
    return false;
  }
}
