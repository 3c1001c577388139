/*
 * Stand-in for the flag kit's FlagImageView (no registry serves it): no flag art; a country shows as
 * a plain block of a colour of its own, with its code as the content description.
 */
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlagImageView extends ImageView {
	public FlagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCountryCode(String countryCode) {
		setImageDrawable(new ColorDrawable(0xFF000000 | String.valueOf(countryCode).hashCode()));
		setContentDescription(countryCode);
	}
}
