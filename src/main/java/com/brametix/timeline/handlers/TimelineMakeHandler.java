/*
 * Rebuilds the timeline of the timeline gallery part at an interval in seconds that the user
 * enters. The prompt defaults to the stored genSec setting. The entered value is clamped, saved
 * back to the configuration and then passed to the part's createTimeline.
 */
package com.brametix.timeline.handlers;

import com.brametix.conf.ConfigManager;
import com.brametix.core.e4.E4Utils;
import com.brametix.timeline.parts.TimelineGalleryPart;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

/**
 * 타임라인을 새롭게 구성하는 핸들러 역할을 한다. 
 */
public class TimelineMakeHandler {

	public TimelineMakeHandler() {

	}

	@Execute
	public void execute(EModelService modelService, MApplication app,
			@Named(IServiceConstants.ACTIVE_SHELL) Shell inShell) {
		
		MPart mPart = E4Utils.findPart(app, modelService, "com.brametix.timeline.partdescriptor.TimelineGalleryPart");
		// If the part is not found in the application model, nothing is asked or done.
		if(mPart!=null) {
			TimelineGalleryPart timelineGalleryPart = (TimelineGalleryPart)mPart.getObject();

			// 초단위 간격을 입력받아 새롭게 타임라인을 구성한다.
			int timelineSec = ConfigManager.instance().timelineConfig().genSec;
			String defaultVal = timelineSec+"";
			String secStr = AMDialog.ask("타임라인을 구성하기 위한 간격 지정", "초단위를 입력해주세요. 간격이 짧을수록 수행시간이 더 소요됩니다.\n10보다는 커야 됩니다.", defaultVal);
			// Cancelling or leaving the answer empty ends the command without changes.
			if(Utils.isEmpty(secStr)) {
				return;
			}
			secStr = secStr.trim();
			// A non-numeric entry ends in the numbers-only warning; an error from createTimeline is
			// shown as it is.
			try {
				timelineSec = Integer.parseInt(secStr);
				// Values below 10 are raised to 10, so entering 5 builds a 10-second timeline and
				// stores 10.
				if(timelineSec<10) 
					timelineSec = 10;
				// The setting is stored before createTimeline runs, so it stays saved and becomes
				// the next default even if creation fails.
				ConfigManager.instance().timelineConfig().genSec = timelineSec;
				
				//타임라인 갤러리에서 타임라인을 새롭게 생성시킨다.
				timelineGalleryPart.createTimeline(timelineSec);
			} catch(NumberFormatException ex) {
				AMDialog.warning(inShell, "오류", "초단위 지정을 위한 숫자만 입력하세요.");
				return;
			} catch(Exception ex) {
				AMDialog.showException(ex);
			}
		}
	}
}
