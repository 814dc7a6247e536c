package com.brametix.nebula;

import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class NebulaHelper {

	/**
	 * A push chip with the text, image (may be null) and background.
	 */
	public static Chips createGeneralBtnChips(Composite parent, String text, Image image, Color background) {
		Chips chips = new Chips(parent, SWT.PUSH);
		chips.setText(text);
		chips.setImage(image);
		chips.setChipsBackground(background);
		return chips;
	}
}
