/*
 * Returns the bold variant of JFace's default font from the shared font registry.
 */
package com.brametix.resource.fonts;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;

public class AMFonts {

	public static Font getDefaultBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}
}
