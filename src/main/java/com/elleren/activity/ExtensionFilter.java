/*
 * Filters directory listings for the file picker. Directories always pass so the user can
 * navigate, and files pass when their name ends with one of the given extensions, or always when
 * no extensions are given.
 */
package com.elleren.activity;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter
  implements FilenameFilter
{

  final FilePickerActivity picker;
  private String extensions[];

  public ExtensionFilter(FilePickerActivity picker, String acceptedExtensions[])
  {
    super();
    this.picker = picker;
    extensions = acceptedExtensions;
  }

  public final boolean accept(File file, String name)
  {
    boolean accepted;
    if((new File(file, name)).isDirectory())
    {
      accepted = true;
    } else
    {
      boolean acceptsAll = extensions == null || extensions.length < 1;
      accepted = false;
      if(!acceptsAll)
      {
        for(int i = 0; i < extensions.length; i++)
        {
          // The match is a case-sensitive suffix test, so ".ini" accepts "car.ini" but not
          // "car.INI".
          if(!name.endsWith(extensions[i]))
            continue;
          accepted = true;
          break;
        }

      } else
      {
        accepted = true;
      }
    }
    return accepted;
  }
}
