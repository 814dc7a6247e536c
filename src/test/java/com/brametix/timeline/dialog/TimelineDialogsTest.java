/*
 * Drives the timeline create and title dialogs headlessly. Each case first arms TestSupport.answer
 * with a dialog title, a button label and a callback that fills the dialog's widgets, then opens
 * the dialog. The create cases check how the typed seconds are parsed, raised to a floor and kept
 * in the shared timeline config. The title cases check which text the field starts with and that
 * cancelling leaves no title.
 */
package com.brametix.timeline.dialog;

import static com.brametix.TestSupport.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.conf.ConfigManager;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class TimelineDialogsTest {

	/**
	 * Arms the answer before open(), because open() runs the dialog's loop until it closes. The
	 * callback types the seconds and sets the force checkbox. The OK assertion ensures the getters
	 * read values the dialog committed.
	 */
	private static TimeLineCreateDialog create(String seconds, boolean force) {
		answer("타임라인 생성", "진행", shell -> {
			TestSupport.find(shell, Text.class, null).setText(seconds);
			TestSupport.find(shell, Button.class, "강제 갱신").setSelection(force);
		});
		TimeLineCreateDialog dlg = new TimeLineCreateDialog(TestSupport.app().shell);
		assertEquals(Window.OK, dlg.open());
		return dlg;
	}

	@Test
	public void createDialogRaisesShortIntervalsAndKeepsTheSettingForText() {
		// The spaces around 5 are trimmed, and 5 falls below the floor, so it comes back as 10.
		TimeLineCreateDialog dlg = create(" 5 ", true);
		assertEquals(10, dlg.getTimelineSec());
		assertTrue(dlg.isForce());

		dlg = create("30", false);
		assertEquals(30, dlg.getTimelineSec());
		assertEquals(30, ConfigManager.instance().timelineConfig().genSec);

		// Unparsable text neither fails nor resets the value: the 30 saved by the previous case is
		// kept.
		dlg = create("abc", false);
		assertEquals(30, dlg.getTimelineSec());
		assertEquals(30, ConfigManager.instance().timelineConfig().genSec);
		// The config is a shared singleton, so 10 is restored here to keep later tests from
		// starting at 30.
		ConfigManager.instance().timelineConfig().genSec = 10;
	}

	@Test
	public void titleDialogOffersTheLabelOrTheTimeAndCancelGivesNoTitle() {
		// A start of 70000 ms is 70 s, which is 1 min 10 s, so an unlabelled entity is offered as
		// [00:01:10].
		TimelineEntity entity = new TimelineEntity("doc", 70000, 0, TimelineType.Auto);
		String[] offered = new String[1];
		// The one-slot array lets the lambda hand the field's initial text back to the test.
		answer("타임라인 타이틀 입력(수정)", "취소", shell -> offered[0] = TestSupport.find(shell, Text.class, null).getText());
		TimeLineTitleDialog dlg = new TimeLineTitleDialog(TestSupport.app().shell, entity);
		assertEquals(Window.CANCEL, dlg.open());
		assertEquals("[00:01:10]", offered[0]);
		assertNull(dlg.getTitle());

		// Once a label is set, it replaces the formatted time as the offered text.
		entity.setLabel("Opening");
		answer("타임라인 타이틀 입력(수정)", "취소", shell -> offered[0] = TestSupport.find(shell, Text.class, null).getText());
		new TimeLineTitleDialog(TestSupport.app().shell, entity).open();
		assertEquals("Opening", offered[0]);
	}
}
