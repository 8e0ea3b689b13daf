/*
 * Orders channels by ascending index, so sorting restores their order in the main collection.
 */
package com.elleren.channel;

import java.util.Comparator;

/**
 * Comparator for the Channel objects.
 */
public final class ChannelComparator<T extends Channel> implements Comparator {

  @Override
  public final int compare(Object channel1, Object channel2) {
    return ((Channel) channel1).index - ((Channel) channel2).index;
  }

}
