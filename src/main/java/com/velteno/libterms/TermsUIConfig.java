/*
 * Holds seventeen nullable Integer settings for text colours and for background, progress and
 * thumb images, and converts them to and from a list of exactly seventeen entries. A list entry is
 * tied to its field only by its position, so uiConfigAsArrayList and uiConfigFromList must keep
 * the same index order.
 */
package com.velteno.libterms;

import java.util.ArrayList;
import java.util.List;

public class TermsUIConfig
{
	public Integer introTitleColor;
    public Integer introTextColor;
    public Integer labelColor;
    public Integer linkButtonTextColor;
    public Integer acceptButtonTextColor;
    public Integer declineButtonTextColor;
    public Integer ageEditTextColor;
    public Integer acceptButtonBackgroundImage;
    public Integer declineButtonBackgroundImage;
    public Integer linkButtonBackgroundImage;
    public Integer ageEditTextBackgroundImage;
    public Integer activityBackgroundImage;
    public Integer ageSeekBarTextBackgroundImage;
    public Integer ageSeekBarProgressImage;
    public Integer ageSeekBarThumbImage;
    public Integer ageSeekBarTextColor;
    public Integer linkTextColor;

	//Packs all 17 values into one list, in the order uiConfigFromList expects
	public ArrayList<Integer> uiConfigAsArrayList()
	{
		// The capacity of 17 matches the field count. Null fields are added as null entries, so
		// the returned list always has 17 elements.
		ArrayList<Integer> list = new ArrayList<Integer>(17);

		list.add(introTitleColor);
		list.add(introTextColor);
		list.add(labelColor);
		list.add(linkButtonTextColor);
		list.add(acceptButtonTextColor);
		list.add(declineButtonTextColor);
		list.add(ageEditTextColor);
		list.add(acceptButtonBackgroundImage);
		list.add(declineButtonBackgroundImage);
		list.add(linkButtonBackgroundImage);
		list.add(ageEditTextBackgroundImage);
		list.add(activityBackgroundImage);
		list.add(ageSeekBarTextBackgroundImage);
		list.add(ageSeekBarProgressImage);
		list.add(ageSeekBarThumbImage);
		list.add(ageSeekBarTextColor);
		list.add(linkTextColor);

		return list;
	}

	//Builds a TermsUIConfig from a list made by uiConfigAsArrayList
	public static TermsUIConfig uiConfigFromList(List<Integer> items)
	{
		// A list of any other length is rejected before any field is read, so a list of 16 entries
		// throws here instead of failing partway with an index error. Null entries are accepted
		// and become null fields.
		if ((items == null) || (items.size() != 17))
		{
			throw new IllegalArgumentException("Incorrect arrayList supplied");
		}

		TermsUIConfig config = new TermsUIConfig();

		// Index 0 maps to introTitleColor and index 16 to linkTextColor, in the same order as the
		// adds above. Reordering only one of the two methods silently swaps values, for example
		// putting a colour into an image field.
		config.introTitleColor = items.get(0);
		config.introTextColor = items.get(1);
		config.labelColor = items.get(2);
		config.linkButtonTextColor = items.get(3);
		config.acceptButtonTextColor = items.get(4);
		config.declineButtonTextColor = items.get(5);
		config.ageEditTextColor = items.get(6);
		config.acceptButtonBackgroundImage = items.get(7);
		config.declineButtonBackgroundImage = items.get(8);
		config.linkButtonBackgroundImage = items.get(9);
		config.ageEditTextBackgroundImage = items.get(10);
		config.activityBackgroundImage = items.get(11);
		config.ageSeekBarTextBackgroundImage = items.get(12);
		config.ageSeekBarProgressImage = items.get(13);
		config.ageSeekBarThumbImage = items.get(14);
		config.ageSeekBarTextColor = items.get(15);
		config.linkTextColor = items.get(16);

		return config;
	}

}
