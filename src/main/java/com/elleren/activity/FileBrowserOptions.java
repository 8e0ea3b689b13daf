/*
 * Holds the file browser's title, start directory and OK-button flag, with defaults "Select file",
 * "/" and no OK button. Each setter returns the same object so calls can be chained.
 */
package com.elleren.activity;

public final class FileBrowserOptions
{

  boolean showOkButton;
  String startDir;
  String title;

  public FileBrowserOptions()
  {
    title = "Select file";
    startDir = "/";
    showOkButton = false;
  }

  public final FileBrowserOptions setTitle(String title)
  {
    this.title = title;
    return this;
  }

  public final FileBrowserOptions enableOkButton()
  {
    showOkButton = true;
    return this;
  }

  public final FileBrowserOptions setStartDir(String startDir)
  {
    this.startDir = startDir;
    return this;
  }

}
