package com.elleren.channel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for all ECU or computed channels.
 */
public abstract class Channel extends ChannelBase {
  /**
   * The name of this channel.
   */
  public final String name;

  /**
   * The computed variables which are dependent on this channel.
   */
  protected final ArrayList<ComputedVariable> listeners;

  /**
   * Observers that should be notified of value changes.
   */
  protected ArrayList<WeakReference<Observer>> observers;

  /**
   * The index of this channel in the main collection.
   */
  public int index;

  /**
   * Matches "[low:high]" or "[low:high+byteOffset]"; only the first match found in the string is
   * used.
   */
  private static final Pattern pattern = Pattern.compile("\\[(\\d+):(\\d+)\\]|\\[(\\d+):(\\d+)\\+(\\d+)]");

  public Channel(String name) {
    this.listeners = new ArrayList<ComputedVariable>();
    this.observers = null;
    this.name = name;
  }

  /**
   * Sets the index of this channel in the main collection.
   *
   * @param index
   */
  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * Adds a listener that will be notified when this channel's value changes.
   *
   * @param listener The listener to add.
   */
  public void addListener(ComputedVariable listener) {
    // Duplicates by equals are ignored; trimming keeps the list capacity no larger than its
    // contents.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
      listeners.trimToSize();
    }
  }

  /**
   * Adds a value observer to be notified when this channel's value changes.
   *
   * @param observer
   */
  public final void addObserver(Observer observer) {
    if (observers == null) {
      observers = new ArrayList<WeakReference<Observer>>(3);
    }
    // The observer is held weakly, so it can be collected without being removed; cleared entries
    // are pruned on each add. The same observer added twice is notified twice.
    observers.add(new WeakReference<Observer>(observer));
    for (Iterator<WeakReference<Observer>> iterator = observers.iterator(); iterator.hasNext(); ) {
      WeakReference<Observer> ref = iterator.next();
      if (ref.get() == null) iterator.remove();
    }
  }

  /**
   * Removes an observer so that it is no longer notified when this channels value changes.
   *
   * @param observer The observer to remove.
   */
  public final void removeObserver(Observer observer) {
    if (observers != null) {
      for (Iterator<WeakReference<Observer>> iterator = observers.iterator(); iterator.hasNext(); ) {
        WeakReference<Observer> ref = iterator.next();
        // Comparison is by identity, and every reference to observer is removed.
        if (ref.get() == observer) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Notifies all value observers of a change to their data.
   */
  public final void notifyObservers() {
    if (observers != null) {
      // Observers run synchronously on the calling thread, in the order they were added.
      for (WeakReference<Observer> ref : observers) {
        if (ref.get() != null) {
          ref.get().onValueChanged();
        }
      }
    }
  }

  /**
   * Returns the bit range described by the specified string. The first integer in the brackets is the low bit and the
   * second integer is the high bit; an optional third integer is a byte offset.
   *
   * @param bitRange the definition of the bit field range
   * @return BitRange
   */
  public static BitRange parseBitRange(String bitRange) {
    Matcher m = pattern.matcher(bitRange);
    BitRange range = new BitRange();
    // With no match the returned range stays all zero, including a mask of 0.
    if (m.find()) {
      if (m.start(1) != -1) {
        range.bitLow = Integer.parseInt(m.group(1));
        range.bitHigh = Integer.parseInt(m.group(2));
        range.byteOffset = 0;
      } else {
        range.bitLow = Integer.parseInt(m.group(3));
        range.bitHigh = Integer.parseInt(m.group(4));
        range.byteOffset = Integer.parseInt(m.group(5));
      }
      // Sets bits low to high inclusive: [2:4] gives 32 - 4 = 28, binary 11100.
      range.mask = (2 << range.bitHigh) - (1 << range.bitLow);
    }
    return range;
  }

  /**
   * Returns the DataType associated with the specified definition string name;
   *
   * @param type
   * @return
   */
  protected static DataType parseDataType(String type) {
    // Matching ignores case, and 8-bit types accept "U8" or "U08". Any unknown name falls back to
    // U08; a null type throws NullPointerException.
    return type.equalsIgnoreCase("U8") ? DataType.U08
            : type.equalsIgnoreCase("U08") ? DataType.U08
            : type.equalsIgnoreCase("U16") ? DataType.U16
            : type.equalsIgnoreCase("U32") ? DataType.U32
            : type.equalsIgnoreCase("S8") ? DataType.S08
            : type.equalsIgnoreCase("S08") ? DataType.S08
            : type.equalsIgnoreCase("S16") ? DataType.S16
            : type.equalsIgnoreCase("S32") ? DataType.S32
            : DataType.U08;
  }

  /**
   * Returns the current value of this channel.
   */
  public abstract float getValue();

  public float getMin() {
    return 0;
  }

  public float getMax() {
    return 0;
  }

  public int getSize() {
    return 0;
  }

  public abstract float valueAt(int index, int subIndex);

}
