/*
 * Builds a standalone SWT window that hosts e4-style parts and handlers without a running
 * workbench. The constructor first fills one root IEclipseContext with services, then builds the
 * widgets, and only then creates the parts by injection, so every service a part injects already
 * exists. Selecting a folder syncs its movies, fills the file list and publishes the folder
 * through the selection service and event broker. Selecting a file publishes only the
 * sub-selection. Menus are rebuilt each time they open, and handler instances are created once per
 * class and cached for every later check and run.
 */
package com.brametix.timeline.app;

import com.brametix.conf.ConfigManager;
import com.brametix.core.e4.E4Utils;
import com.brametix.core.movie.helper.MovieFolderSync;
import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.timeline.handlers.AllTimelineCreateHandler;
import com.brametix.timeline.handlers.ExportPBFHandler;
import com.brametix.timeline.handlers.ImportPBFHandler;
import com.brametix.timeline.handlers.TimelineAddUserHandler;
import com.brametix.timeline.handlers.TimelineDelUserHandler;
import com.brametix.timeline.handlers.TimelineDeleteHandler;
import com.brametix.timeline.handlers.TimelineMakeHandler;
import com.brametix.timeline.handlers.TimelineManageHandler;
import com.brametix.timeline.handlers.TimelineTitleHandler;
import com.brametix.timeline.handlers.VideoCutHandler;
import com.brametix.timeline.parts.MyTimelineGalleryPart;
import com.brametix.timeline.parts.TimelineGalleryPart;
import com.brametix.timeline.parts.TimelineWebPart;
import com.brametix.timeline.toolcontrol.TimelineAutoCreateToolControl;
import com.brametix.util.thread.ThreadUtil;

import e4stub.EventBroker;
import e4stub.MenuService;
import e4stub.SelectionService;
import e4stub.UISync;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's start: the main window with the folder and file lists, the three timeline parts
 * as tabs, the tool control and the menus. It also does what the e4 workbench would: one context
 * with the services that parts and handlers inject, the application model, and the commands.
 */
public class TimelineApp {

	/**
	 * A part's element id is this prefix plus its class's simple name. getPart rebuilds the id the
	 * same way, so renaming a part class changes its id.
	 */
	public static final String PART_ID_PREFIX = "com.brametix.timeline.partdescriptor.";

	/**
	 * Each row pairs a label in column 0 with a handler class in column 1. addCommands casts both,
	 * so every row must keep that shape.
	 */
	private static final Object[][] MAIN_MENU = {
			{"폴더 타임라인 일괄 생성", AllTimelineCreateHandler.class},
			{"타임라인 생성", TimelineMakeHandler.class},
			{"타임라인 관리", TimelineManageHandler.class},
			{"팟플레이어 책갈피 가져오기", ImportPBFHandler.class},
			{"팟플레이어 책갈피 내보내기", ExportPBFHandler.class}};

	private static final Object[][] GALLERY_MENU = {
			{"타이틀 수정", TimelineTitleHandler.class},
			{"사용자 타임라인으로 지정", TimelineAddUserHandler.class},
			{"사용자 타임라인 해제", TimelineDelUserHandler.class},
			{"타임라인 삭제", TimelineDeleteHandler.class},
			{"구간 자르기/합치기", VideoCutHandler.class}};

	/**
	 * Maps popup menu ids, looked up by fillMenu, to their commands. The timeline popup gets all
	 * gallery commands followed by the second, fourth and fifth main-menu rows. The map is
	 * immutable.
	 */
	private static final Map<String, Object[][]> POPUP_MENUS = Map.of(
			"com.brametix.timeline.popupmenu.timelinepopup", concat(GALLERY_MENU, MAIN_MENU[1], MAIN_MENU[3], MAIN_MENU[4]),
			"com.brametix.timeline.popupmenu.mytimelinegallery", GALLERY_MENU);

	public final Display display;
	public final Shell shell;
	public final IEclipseContext context;
	public final EventBroker eventBroker;
	private final ESelectionService selectionService;
	/**
	 * The one model window that holds every part, so model searches starting from the application
	 * reach them.
	 */
	private final MWindow window = BasicFactoryImpl.eINSTANCE.createTrimmedWindow();
	/**
	 * One handler instance per class, made on first use by handler() and reused afterwards.
	 */
	private final Map<Class<?>, Object> handlers = new HashMap<>();
	private final AMPartService partService;
	private final CTabFolder tabFolder;
	private final org.eclipse.swt.widgets.List folderList;
	private final org.eclipse.swt.widgets.List fileList;
	/**
	 * Kept in the same order as folderList's items, because the list's selection index is used to
	 * index this list.
	 */
	private final List<MyFileFolder> folders = new ArrayList<>();
	/**
	 * Replaced on each folder selection and kept in fileList's order, because fileList's selection
	 * index is used to index it.
	 */
	private List<MovieFileEntity> files = new ArrayList<>();

	public TimelineApp(Display display) {
		this.display = display;
		shell = new Shell(display);
		shell.setText("BRAMETIX 타임라인");
		shell.setLayout(GridLayoutFactory.fillDefaults().create());

		context = EclipseContextFactory.create("timeline");
		eventBroker = new EventBroker(display);
		selectionService = new SelectionService(context);
		// The same token serves as both master and user token of the new registry.
		Object registryToken = new Object();
		context.set(IEventBroker.class, eventBroker);
		context.set(UISynchronize.class, new UISync(display));
		context.set(ESelectionService.class, selectionService);
		// Gives the menu service fillMenu as its callback, so popups are filled from POPUP_MENUS.
		context.set(EMenuService.class, new MenuService(this::fillMenu));
		context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, registryToken, registryToken));
		context.set(EModelService.class, new ModelServiceImpl(context));
		context.set(Shell.class, shell);
		// The shell is registered both by type and under the active-shell name, so either kind of
		// injection finds it.
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		MApplication application = ApplicationFactoryImpl.eINSTANCE.createApplication();
		// The window joins the application before any part is added, so parts created later are
		// reachable from MApplication.
		application.getChildren().add(window);
		context.set(MApplication.class, application);

		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);
		Composite left = new Composite(sash, SWT.NONE);
		left.setLayout(GridLayoutFactory.fillDefaults().margins(3, 3).create());
		Button openBtn = new Button(left, SWT.PUSH);
		openBtn.setText("폴더 열기");
		openBtn.addListener(SWT.Selection, e -> {
			String path = new DirectoryDialog(shell).open();
			if(path != null)
				addFolder(new MyFileFolder(new File(path)));
		});
		folderList = new org.eclipse.swt.widgets.List(left, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(folderList);
		folderList.addListener(SWT.Selection, e -> selectFolder(folders.get(folderList.getSelectionIndex())));
		new Label(left, SWT.NONE).setText("파일");
		fileList = new org.eclipse.swt.widgets.List(left, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fileList);
		fileList.addListener(SWT.Selection, e -> selectFile(files.get(fileList.getSelectionIndex())));

		Composite right = new Composite(sash, SWT.NONE);
		right.setLayout(GridLayoutFactory.fillDefaults().create());
		Composite toolbar = new Composite(right, SWT.NONE);
		toolbar.setLayout(GridLayoutFactory.fillDefaults().margins(3, 3).create());
		tabFolder = new CTabFolder(right, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tabFolder);
		// Must exist before the first createPart, which calls showPart, and is put in the context
		// for parts that inject IAMPartService.
		partService = new AMPartService(tabFolder, context);
		context.set(IAMPartService.class, partService);
		// The left column takes one fifth of the width.
		sash.setWeights(1, 4);

		MPart galleryPart = createPart(TimelineGalleryPart.class, "타임라인");
		createPart(MyTimelineGalleryPart.class, "My Timeline");
		MPart webPart = createPart(TimelineWebPart.class, "타임라인 웹");
		// The web part is hidden at start unless the saved display mode is Timeline.
		if(ConfigManager.instance().appConfig().mediaDisplayType != MediaDisplayType.Timeline)
			partService.hidePart(webPart);
		// Each createPart call shows its own part, which leaves the last one in front, so the
		// gallery is brought forward again here.
		partService.showPart(galleryPart, null);
		// The tool control's child context names the gallery part as its MPart and the toolbar as
		// its Composite.
		IEclipseContext toolContext = context.createChild();
		toolContext.set(Composite.class, toolbar);
		toolContext.set(MPart.class, galleryPart);
		ContextInjectionFactory.make(TimelineAutoCreateToolControl.class, toolContext);

		createMenuBar();
		// A pseudo-folder with an empty path. Selecting it skips syncing and leaves the file list
		// empty.
		addFolder(new MyFileFolder("", "My Timeline", DriveStatus.MyTimeline, false));
		// Disposing the shell also disposes the root context.
		shell.addListener(SWT.Dispose, e -> context.dispose());
		shell.setSize(1200, 800);
	}

	public static void main(String[] args) {
		// Set before AWT is touched. The thumbnail code only draws into BufferedImage and writes
		// through ImageIO, which need no screen.
		System.setProperty("java.awt.headless", "true");
		Display display = Display.getDefault();
		TimelineApp app = new TimelineApp(display);
		app.shell.open();
		// Standard SWT event loop; it sleeps when no event is pending and ends once the shell is
		// disposed.
		while(!app.shell.isDisposed()) {
			if(!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		// Ends the JVM even if worker threads are still running.
		System.exit(0);
	}

	/**
	 * Makes the part in a tab of its own, in a child context holding its Composite and MPart.
	 */
	private MPart createPart(Class<?> partClass, String label) {
		MPart mPart = BasicFactoryImpl.eINSTANCE.createPart();
		mPart.setElementId(PART_ID_PREFIX + partClass.getSimpleName());
		mPart.setLabel(label);
		window.getChildren().add(mPart);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		mPart.setWidget(composite);
		// Composite and MPart resolve from this child. Every other service comes from the root
		// context.
		IEclipseContext partContext = context.createChild(label);
		partContext.set(Composite.class, composite);
		partContext.set(MPart.class, mPart);
		mPart.setContext(partContext);
		Object part = ContextInjectionFactory.make(partClass, partContext);
		mPart.setObject(part);
		// Registered before selectFolder or setDisplayMode can post any topic.
		eventBroker.register(part);
		partService.showPart(mPart, null);
		// The tab follows the part's label, as the workbench renderer does.
		((Notifier) mPart).eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification msg) {
				CTabItem item = partService.findItem(mPart);
				if(item != null && mPart.getLabel() != null)
					item.setText(mPart.getLabel());
			}
		});
		return mPart;
	}

	private void createMenuBar() {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		MenuItem timelineItem = new MenuItem(bar, SWT.CASCADE);
		timelineItem.setText("타임라인");
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		timelineItem.setMenu(menu);
		// Old items are disposed and recreated on every show. This keeps the items from doubling
		// and recomputes each item's enablement from the current state.
		menu.addListener(SWT.Show, e -> {
			for(MenuItem item : menu.getItems())
				item.dispose();
			addCommands(menu, MAIN_MENU);
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem modeItem = new MenuItem(menu, SWT.CHECK);
			modeItem.setText("타임라인 보기 모드");
			modeItem.setSelection(ConfigManager.instance().appConfig().mediaDisplayType == MediaDisplayType.Timeline);
			// Toggling the check goes through setDisplayMode, which saves the mode and notifies
			// the parts.
			modeItem.addListener(SWT.Selection, ev -> setDisplayMode(modeItem.getSelection() ? MediaDisplayType.Timeline : MediaDisplayType.Gallery));
		});
	}

	/**
	 * Switches the display mode; the Timeline mode brings the web view up, and the web view leaves
	 * by itself when told of another mode.
	 */
	public void setDisplayMode(MediaDisplayType displayType) {
		// The config is updated before the event is posted, so listeners that read appConfig see
		// the new mode.
		ConfigManager.instance().appConfig().mediaDisplayType = displayType;
		if(displayType == MediaDisplayType.Timeline)
			partService.showPart(getPart(TimelineWebPart.class), null);
		// Subscribers must listen on exactly this topic string, spelling included.
		eventBroker.post("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType", displayType);
	}

	private void fillMenu(Menu menu, String menuId) {
		addCommands(menu, POPUP_MENUS.get(menuId));
	}

	private void addCommands(Menu menu, Object[][] commands) {
		for(Object[] command : commands) {
			Class<?> handlerClass = (Class<?>) command[1];
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText((String) command[0]);
			// Enablement is fixed when the item is built. A click still goes through execute,
			// which checks again.
			item.setEnabled(canExecute(handlerClass));
			item.addListener(SWT.Selection, e -> execute(handlerClass));
		}
	}

	/**
	 * The handler's @CanExecute answer; an argument that the context cannot give means false, and a
	 * handler without @CanExecute is enabled.
	 */
	public boolean canExecute(Class<?> handlerClass) {
		// getMethods includes inherited public methods, so an inherited @CanExecute counts.
		boolean hasCanExecute = Arrays.stream(handlerClass.getMethods()).anyMatch(method -> method.isAnnotationPresent(CanExecute.class));
		// The last argument is the value returned when invoke cannot call a @CanExecute method. A
		// handler with no such method therefore gets true. A handler whose method needs an
		// argument the context lacks gets false.
		return (Boolean) ContextInjectionFactory.invoke(handler(handlerClass), CanExecute.class, context, !hasCanExecute);
	}

	public void execute(Class<?> handlerClass) {
		if(canExecute(handlerClass))
			ContextInjectionFactory.invoke(handler(handlerClass), Execute.class, context, null);
	}

	private Object handler(Class<?> handlerClass) {
		// The handler is made with the root context once. Later context changes reach it only
		// through the arguments injected on each invoke.
		return handlers.computeIfAbsent(handlerClass, type -> ContextInjectionFactory.make(type, context));
	}

	public void addFolder(MyFileFolder folder) {
		folders.add(folder);
		// Appends to both lists in step, so their indexes stay aligned.
		folderList.add(folder.getDisplayName());
	}

	/**
	 * Registers the folder's files, lists them and publishes the folder as the selection.
	 */
	public void selectFolder(MyFileFolder folder) {
		// Starts empty, so the My Timeline folder ends with no files listed.
		files = new ArrayList<>();
		if(folder.getDriveStatus() != DriveStatus.MyTimeline) {
			ConfigManager config = ConfigManager.instance();
			// The folder is synced into the database first, and its files are then read back from
			// it by path.
			ThreadUtil.runProgressDialog(monitor -> new MovieFolderSync(folder, config.getMediaType(), folder.isSubOpen(), config.appConfig().freezingMode)
					.folderDataLoading(monitor, true), true);
			files = AMDB.getMovieFileDB().getMovieFileByDirPath(folder.getPath(), true, true).getList();
		}
		fileList.removeAll();
		for(MovieFileEntity file : files)
			fileList.add(file.getDisplayName());
		// The same mutable list is set as the selection and posted to both topics.
		List<Object> selection = new ArrayList<>(List.of(folder));
		selectionService.setSelection(selection);
		// A folder is posted as both the main and the sub selection. selectFile posts only the sub
		// topic, so listeners of the main topic keep the folder.
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selection);
		eventBroker.post("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM", selection);
	}

	public void selectFile(MovieFileEntity file) {
		List<Object> selection = new ArrayList<>(List.of(file));
		selectionService.setSelection(selection);
		eventBroker.post("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM", selection);
	}

	public MPart getPart(Class<?> partClass) {
		// Looks the part up by the same prefixed id that createPart assigned.
		return E4Utils.findPart(context.get(MApplication.class), context.get(EModelService.class), PART_ID_PREFIX + partClass.getSimpleName());
	}

	/**
	 * Builds a new array from first's rows followed by the extra rows. The row arrays themselves
	 * are shared, not copied.
	 */
	private static Object[][] concat(Object[][] first, Object[]... rest) {
		List<Object[]> list = new ArrayList<>(List.of(first));
		list.addAll(List.of(rest));
		return list.toArray(new Object[0][]);
	}
}
