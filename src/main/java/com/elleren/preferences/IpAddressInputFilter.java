/*
 * Limits an edit box to a partial or whole dotted IPv4 address by testing the text each insertion
 * would produce.
 */
package com.elleren.preferences;

import android.text.InputFilter;
import android.text.Spanned;

final class IpAddressInputFilter implements InputFilter
{

	final HostEntryPreference preference;

	IpAddressInputFilter(final HostEntryPreference preference)
	{
		this.preference = preference;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
			final int dend)
	{
		// Deletions are always accepted; returning "" drops the inserted text and null keeps it as
		// typed.
		if (end > start)
		{
			String destTxt = dest.toString();
			String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
			if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
			{
				return "";
			}
			else
			{
				// Example: typing 6 after "10.0.25" gives a group of 256, which is refused.
				String[] splits = resultingTxt.split("\\.");
				for (int i = 0; i < splits.length; i++)
				{
					if (Integer.valueOf(splits[i]) > 255)
					{
						return "";
					}
				}
			}
		}
		return null;
	}
}
