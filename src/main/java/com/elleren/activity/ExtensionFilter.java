package com.elleren.activity;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter
  implements FilenameFilter
{

  final FilePickerActivity picker;
  private String extensions[];

  public ExtensionFilter(FilePickerActivity filepickeractivity, String as[])
  {
    super();
    picker = filepickeractivity;
    extensions = as;
  }

  /**
   * Directories always pass. Files pass when the name ends with any listed extension, or always
   * when no extensions are given. Matching is case-sensitive.
   */
  public final boolean accept(File file, String s)
  {
    boolean flag1;
    if((new File(file, s)).isDirectory())
    {
      flag1 = true;
    } else
    {
      boolean flag = extensions == null || extensions.length < 1;
      flag1 = false;
      if(!flag)
      {
        for(int i = 0; i < extensions.length; i++)
        {
          if(!s.endsWith(extensions[i]))
            continue;
          flag1 = true;
          break;
        }

      } else
      {
        flag1 = true;
      }
    }
    return flag1;
  }
}
