/*
 * Holds display metadata for one channel: text fields, a scale, a format, a decimal count and a
 * map of extra key/value pairs, all of which start empty or zero. Only help, link and the extras
 * map can be read back through this class; the other fields are set here but never returned.
 */
package com.elleren.ecu;

import java.util.HashMap;

public final class ChannelMetadata {
   private String title = "";
   private String description = "";
   private String category = "";
   private double scale = 0.0;
   private String format = "";
   private int decimals = 0;
   private String minLabel = "";
   private String help = "";
   private String link = "";
   /**
    * getExtras returns this same map, so changes made through it and through putExtra affect one
    * shared map; as with HashMap.put, a repeated key replaces the earlier value.
    */
   private HashMap<String, String> extras = new HashMap<>();

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setDescription(String description) {
      this.description = description;
   }

   public final void setCategory(String category) {
      this.category = category;
   }

   public final void setScale(double scale) {
      this.scale = scale;
   }

   public final void setFormat(String format) {
      this.format = format;
   }

   public final void setDecimals(int decimals) {
      this.decimals = decimals;
   }

   public final void setMinLabel(String minLabel) {
      this.minLabel = minLabel;
   }

   public final String getHelp() {
      return this.help;
   }

   public final void setHelp(String help) {
      this.help = help;
   }

   public final String getLink() {
      return this.link;
   }

   public final void setLink(String link) {
      this.link = link;
   }

   public final HashMap<String, String> getExtras() {
      return this.extras;
   }

   public final void putExtra(String key, String value) {
      this.extras.put(key, value);
   }
}
