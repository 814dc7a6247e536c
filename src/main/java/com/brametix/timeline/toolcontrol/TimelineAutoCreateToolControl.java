/*
 * Builds a toolbar control with one switch that shows the timeline auto-create setting and lets
 * the user change it. Each toggle writes the switch's state straight into the shared timeline
 * configuration.
 */
package com.brametix.timeline.toolcontrol;

import com.brametix.conf.ConfigManager;
import com.brametix.ui.AMColor;
import com.brametix.ui.theme.ThemeUtil;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class TimelineAutoCreateToolControl {
	private Composite toolContainer;
	
	/**
	 * Runs once after injection supplies the part and parent composite, and builds the whole
	 * control in that single call.
	 */
	@PostConstruct
	public void createGui(MPart mPart, Composite parent) {
		toolContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
		// The container takes full height but not extra width, and is centred at a 170-pixel width
		// hint, a little wider than the button's 165.
		toolContainer.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(170, SWT.DEFAULT).create());
		
		final SwitchButton autoCreateBtn = new SwitchButton(toolContainer, SWT.NONE);
		autoCreateBtn.setInsideMargin(3, 1);
		autoCreateBtn.setText("자동생성");
		autoCreateBtn.setLayoutData(GridDataFactory.fillDefaults().hint(165, SWT.DEFAULT).create());
		
		// Only the dark theme gets a custom text colour. Otherwise the widget's default foreground
		// is kept.
		if(ThemeUtil.isDarkTheme()) {
			autoCreateBtn.setForeground(AMColor.getDark_FontColor_192_192_255());
		}
		autoCreateBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changes only the in-memory config field; nothing here persists it.
				ConfigManager.instance().timelineConfig().autoCreate = autoCreateBtn.getSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Starts the switch in the currently configured state.
		autoCreateBtn.setSelection(ConfigManager.instance().timelineConfig().autoCreate);
	}
}
