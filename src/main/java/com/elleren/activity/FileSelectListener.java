/*
 * Callback that receives the path picked in the file browser.
 */
package com.elleren.activity;

public interface FileSelectListener
{
  public abstract void onFileSelected(String s);
}
