package com.brametix;

import com.brametix.conf.ConfigManager;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.timeline.app.TimelineApp;
import com.brametix.timeline.parts.TimelineGalleryPart;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shared test helpers: the program started on a fresh home folder, a generated video, waiting on
 * the UI thread, and answering modal dialogs.
 */
public class TestSupport {

	public static final File HOME = new File("target/test-home").getAbsoluteFile();

	private static TimelineApp app;

	static {
		System.setProperty("java.awt.headless", "true");
		System.setProperty(ConfigManager.HOME_PROPERTY, HOME.getPath());
		try {
			if(HOME.exists())
				try(Stream<Path> paths = Files.walk(HOME.toPath())) {
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			HOME.mkdirs();
			Files.writeString(new File(HOME, "brametix.properties").toPath(), "timeline.genSec=10\nplayer.usePotPlayer=true\nplayer.path="
					+ new File("stubs/potplayer").getAbsolutePath() + "\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The program's window, started once for all tests.
	 */
	public static TimelineApp app() {
		if(app == null) {
			app = new TimelineApp(Display.getDefault());
			app.shell.open();
		}
		return app;
	}

	/**
	 * The first widget of the type in the part's composite.
	 */
	public static <T extends Control> T widget(Class<?> partClass, Class<T> type) {
		return find((Composite) app().getPart(partClass).getWidget(), type, null);
	}

	/**
	 * The items (not the groups) that the part's gallery shows.
	 */
	public static List<GalleryItem> items(Class<?> partClass) {
		List<GalleryItem> items = new ArrayList<>();
		for(GalleryItem group : widget(partClass, Gallery.class).getItems())
			items.addAll(List.of(group.getItems()));
		return items;
	}

	/**
	 * A new folder with a 25 s video, opened in the program, and the video selected; at 10 s
	 * intervals its timeline has three entries.
	 */
	public static MovieFileEntity openMovie(String name) throws Exception {
		File dir = Files.createTempDirectory(HOME.toPath(), "movies").toFile();
		makeVideo(dir, name, 25);
		MyFileFolder folder = new MyFileFolder(dir);
		app().addFolder(folder);
		app().selectFolder(folder);
		MovieFileEntity movie = AMDB.getMovieFileDB().getMovieFileByDirPath(dir.getPath(), true, true).getList().get(0);
		app().selectFile(movie);
		waitUntil(() -> items(TimelineGalleryPart.class).size() == 3
				&& movie.getDocId().equals(((TimelineEntity) items(TimelineGalleryPart.class).get(0).getData()).getDocId()), 20000);
		return movie;
	}

	public static void select(Object selection) {
		app().context.get(ESelectionService.class).setSelection(selection);
	}

	/**
	 * Records a 10 fps MPEG-4 video of the given length whose colour changes every second.
	 */
	public static File makeVideo(File dir, String name, int seconds) throws Exception {
		File file = new File(dir, name);
		Java2DFrameConverter converter = new Java2DFrameConverter();
		try(FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 160, 120)) {
			recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
			recorder.setFormat("mp4");
			recorder.setFrameRate(10);
			recorder.start();
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
			for(int i = 0; i < seconds * 10; i++) {
				java.awt.Graphics2D g = image.createGraphics();
				g.setColor(new java.awt.Color(java.awt.Color.HSBtoRGB(i / 10 / (float) seconds, 1f, 1f)));
				g.fillRect(0, 0, 160, 120);
				g.dispose();
				recorder.record(converter.convert(image));
			}
			recorder.stop();
		}
		return file;
	}

	/**
	 * Runs the event loop until the condition holds; fails after the timeout.
	 */
	public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + timeoutMs;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			if(!display.readAndDispatch())
				display.timerExec(20, () -> {});
			display.sleep();
		}
	}

	/**
	 * Presses the button with the given text in the next shell titled shellTitle, once it opens.
	 */
	public static void answer(String shellTitle, String buttonText) {
		answer(shellTitle, buttonText, shell -> {});
	}

	/**
	 * As answer(shellTitle, buttonText), filling the shell's fields first. Returns the poll, which
	 * display.timerExec(-1, poll) stops.
	 */
	public static Runnable answer(String shellTitle, String buttonText, Consumer<Shell> fill) {
		Display display = Display.getDefault();
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				for(Shell shell : display.getShells()) {
					if(shell.isVisible() && shellTitle.equals(shell.getText())) {
						Button button = find(shell, Button.class, buttonText);
						if(button != null) {
							fill.accept(shell);
							button.notifyListeners(SWT.Selection, null);
							return;
						}
					}
				}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, poll);
		return poll;
	}

	/**
	 * The first control of the type under the composite whose text starts with the prefix (any
	 * text when null).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite parent, Class<T> type, String prefix) {
		for(Control child : parent.getChildren()) {
			if(type.isInstance(child)) {
				String text = child instanceof Button ? ((Button) child).getText() : "";
				if(prefix == null || text.startsWith(prefix))
					return (T) child;
			}
			if(child instanceof Composite) {
				T found = find((Composite) child, type, prefix);
				if(found != null)
					return found;
			}
		}
		return null;
	}
}
