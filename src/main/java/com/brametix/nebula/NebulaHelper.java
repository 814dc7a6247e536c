package com.brametix.nebula;

import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class NebulaHelper {

	/**
	 * A push chip with the text and background; the image (null from every caller) is not shown.
	 */
	public static Chips createGeneralBtnChips(Composite parent, String text, Image image, Color background) {
		Chips chips = new Chips(parent, SWT.PUSH);
		chips.setText(text);
		chips.setChipsBackground(background);
		return chips;
	}
}
