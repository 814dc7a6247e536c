/*
 * Shows the user's timeline entries for the configured media type as a paged thumbnail gallery
 * inside an Eclipse e4 part. A header holds a grouping combo, a thumbnail size combo, a sync chip
 * and the paging controls. Most of these end in loading(), which asks TimelineIndexer for the
 * total count (on page 1 only) and the current page, then hands the page to galleryLoading() to
 * build group and item widgets. The handlers share pageNo, totalCnt, pageSize, groupingType,
 * imgX/imgY and timelineList. Broker events reload the view when a MyTimeline folder is selected,
 * remove one item, or add a new timeline.
 */
package com.brametix.timeline.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.media.util.PrefHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.VideoInfoEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineGroupingType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.player.service.PlayerService;
import com.brametix.resource.AMImages;
import com.brametix.resource.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.util.thread.ThreadUtil;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The gallery field and setMediaType come from the base class, but the gallery widget itself is
 * created here in createComposite.
 */
public class MyTimelineGalleryPart extends AbstractTimelineGalleryPart {

	private static final Logger logger = LoggerFactory.getLogger(MyTimelineGalleryPart.class);

	private Composite parent;

	@Inject
	UISynchronize sync;

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private EMenuService menuService;

	@Inject
	private ESelectionService selectionService;

	@Inject
	IEclipseContext context;

	/**
	 * Kept so that confSetting can resize gallery cells after startup; it is still null while the
	 * header is built, and confSetting checks for that.
	 */
	DefaultGalleryGroupRenderer gr;
	TableCombo groupTC;
	/**
	 * Decides which entity property galleryLoading groups by; None puts every entry under a single
	 * "None Group".
	 */
	TimelineGroupingType groupingType = TimelineGroupingType.None;
	/**
	 * Default cell width and height; confSetting overwrites both with the configured
	 * galleryImageSize when one is set.
	 */
	int imgX = 220;
	int imgY = 195;
	TableCombo sizeTC;

	private Composite pagingComp;
	private Button prevBtn;
	private Label current;
	private Button nextBtn;
	private Label totalPageLabel;

	private Label totalTxt;

	/**
	 * One-based index of the page being shown.
	 */
	private int pageNo = 1;

	/**
	 * Re-read from the video config every time pageCnt or pageGenerate runs, so 100 is only the
	 * starting value.
	 */
	private int pageSize = 100;

	/**
	 * Refreshed only when loading() runs on page 1; later pages reuse the last count.
	 */
	private int totalCnt = 0;

	Composite headerComp;

	Label indexMsgLbl;

	/**
	 * Holds the entities of the page currently shown; removeGalleryItem and timlineAdded edit it
	 * in place.
	 */
	List<TimelineEntity> timelineList = new ArrayList<TimelineEntity>();
	Hashtable<String, VideoInfoEntity> fileHash = new Hashtable<String, VideoInfoEntity>();

	/**
	 * Builds the header before the gallery. During createHeaderLeft, confSetting finds gr still
	 * null, so at that point it only loads imgX/imgY from the config, and the renderer created
	 * below starts at that size. Nothing is loaded here; content first appears after a
	 * folder-selection event or a combo change.
	 */
	@PostConstruct
	public void createComposite(Composite parent) {
		this.parent = parent;

		// A single column, so the header row sits on top and the gallery grabs the remaining
		// space.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

		setMediaType(ConfigManager.instance().getMediaType());

		Composite headerComp = new Composite(parent, SWT.NONE);
		headerComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		headerComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		createHeaderLeft(headerComp);
		createPageGroup(headerComp);

		Composite galleryComp = new Composite(parent, SWT.NONE);
		galleryComp.setLayout(new FillLayout());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(galleryComp);

		gallery = new Gallery(galleryComp, SWT.MULTI|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(2);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gr.setMaxImageHeight(17);
		gr.setMaxImageWidth(17);
		gallery.setGroupRenderer(gr);
		// While the user scrolls, thumbnails draw at low quality, and a higher quality redraw
		// follows after a 500 ms pause.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		gallery.setItemRenderer(new DefaultGalleryItemRenderer());

		if(ThemeUtil.isDarkTheme()){
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}

		// The popup menu's handlers can read the items that mouseDown puts into the selection
		// service.
		menuService.registerContextMenu(gallery, "com.brametix.timeline.popupmenu.mytimelinegallery");
		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// Clearing the selection first means a press on empty space leaves no stale
				// selection behind before the early return.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if(selection == null || selection.length < 1){
					return;
				}
				selectionService.setSelection(selection);
				GalleryItem item = selection[0];

				// The second press of a double click arrives with count 2, so a double click first
				// publishes the entity (count 1) and then plays it (count 2).
				if(e.count == 1){

					TimelineEntity timelineEntity = (TimelineEntity) item.getData();

					List<TimelineEntity> list = new ArrayList<TimelineEntity>();
					list.add(timelineEntity);
					// The topic carries a list, so the single entity is wrapped in one.
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
				}
				else if(e.count ==2){
					TimelineEntity iEntity = (TimelineEntity)item.getData();
					try {
						// An IOException from the player is shown as a warning dialog instead of
						// being rethrown.
						PlayerService.getInstance().play(context, null, iEntity);
					} catch (IOException e1) {
						AMDialog.warning(parent.getShell(), "플레이어 오류", "다음 팟 플레이어가 설치되어있지 않았거나 파일이 존재하지 않습니다.");
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}

	private void createHeaderLeft(Composite headerComp) {
		Composite headerLeftComp = new Composite(headerComp, SWT.NONE);
		headerLeftComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// FormLayout places the header controls left to right, each one attached to the control
		// before it.
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 3;
		headerLeftComp.setLayout(formLayout);

		Group groupingGroup = new Group(headerLeftComp, 65536);
		FormData groupingData = new FormData();
		groupingData.top = new FormAttachment(0, 0);
		groupingData.left = new FormAttachment(0, 0);
		groupingData.height = 30;
		groupingGroup.setLayoutData(groupingData);

		groupingGroup.setText(MovieMessages.Grouping);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(groupingGroup);

		groupTC = new TableCombo(groupingGroup, SWT.READ_ONLY | SWT.BORDER);
		GridData groupGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		groupGridData.widthHint = 150;
		groupTC.setLayoutData(groupGridData);
		SelectionListener groupTypeListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each row's data is the TimelineGroupingType constant that the loop below stores
				// on it.
				int i = groupTC.getTable().getSelectionIndex();
				TimelineGroupingType group = (TimelineGroupingType)groupTC.getTable().getItem(i).getData();
				groupingType = group;
				if(group != null){
					// The job only switches back to the UI thread through syncExec, so loading()
					// runs on the UI thread after this selection event has returned.
					Job job = Job.create("Grouping", runnable -> {
						sync.syncExec(new Runnable() {
							@Override
							public void run() {
								loading();
							}
						});
					});
					job.schedule();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		};
		groupTC.addSelectionListener(groupTypeListener);
		// One row per enum constant, with toString as the label and the constant itself as the row
		// data.
		for(TimelineGroupingType grouping: TimelineGroupingType.values()){
			TableItem ti = new TableItem(groupTC.getTable(), SWT.NONE);
			ti.setText(grouping.toString());
			ti.setImage(grouping.getImage());
			ti.setData(grouping);
		}

		groupTC.setText(groupingType.toString());

		Group imageConfGroup = new Group(headerLeftComp, 65536);
		FormData imageConfData = new FormData();
		// Attached to the right edge of the grouping group with a 10 px gap.
		imageConfData.left = new FormAttachment(groupingGroup, 10);
		imageConfData.height = 30;
		imageConfGroup.setLayoutData(imageConfData);
		imageConfGroup.setText("이미지 크기");

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(imageConfGroup);

		sizeTC = new TableCombo(imageConfGroup, SWT.READ_ONLY | SWT.BORDER);
		GridData sizeGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		sizeGridData.widthHint = 150;
		sizeTC.setLayoutData(sizeGridData);
		sizeTC.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = sizeTC.getTable().getSelectionIndex();
				String size = (String)sizeTC.getTable().getItem(i).getData();
				Point pt = ImageUtil.extractImageSize(size);

				// Saving the size in the timeline config lets later confSetting calls see it; the
				// job then resizes the renderer through confSetting and reloads the page.
				ConfigManager.instance().timelineConfig().galleryImageSize = pt;
				imgX = pt.x;
				imgY = pt.y;

				Job job = Job.create("Change size", runnable -> {
					sync.syncExec(()->{
						confSetting();
						loading();
					});
				});
				job.schedule();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		for(String size: PrefHelper.getThumbSizeSet()){
			TableItem ti = new TableItem(sizeTC.getTable(), SWT.NONE);
			ti.setText(size);
			ti.setData(size);
		}

		// Syncs the size combo text and imgX/imgY with the config; gr is null here, so the
		// renderer is not touched.
		confSetting();

		Chips syncTimeline = NebulaHelper.createGeneralBtnChips(headerLeftComp, "파일과 동기화 하기", null, AMColor.getColor(120, 98, 128));
		FormData syncData = new FormData();
		syncData.top = new FormAttachment(0, 20);
		syncData.left = new FormAttachment(imageConfGroup, 40);
		syncData.height = 30;
		syncTimeline.setLayoutData(syncData);

		syncTimeline.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Only a confirmed dialog starts the sync.
				boolean isOk = AMDialog.isConfirmed("확인", "전체 타임라인에 대해서 파일과 동기화를 진행하시겠습니까? \n파일이 존재하지 않는 타임라인은 삭제 처리 됩니다.");

				if(isOk){
					syncFileAndTimeline();
				}
			}
		});

	}

	private void createPageGroup(Composite headerComp) {
		Composite headerRightComp = new Composite(headerComp, SWT.NONE);
		headerRightComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		headerRightComp.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.END, SWT.CENTER).create());

		Group pageInfoGroup = new Group(headerRightComp, 65536);
		pageInfoGroup.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).create());

		pageInfoGroup.setText("Page");

		Label lbl = new Label(pageInfoGroup, SWT.LEFT);
		lbl.setText("총:");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);
		totalTxt = new Label(pageInfoGroup, SWT.LEFT);
		GridDataFactory.fillDefaults().hint(45, SWT.DEFAULT).grab(false, false).align(SWT.END, SWT.CENTER).applyTo(totalTxt);

		// Holds the previous button, current page label, next button and page count label;
		// pageGenerate hides it when there is at most one page.
		pagingComp = new Composite(pageInfoGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(4).applyTo(pagingComp);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(pagingComp);

		prevBtn = new Button(pagingComp, SWT.NONE);
		prevBtn.setImage(AMImages.Page_Prev.getImage());
		prevBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// With 250 entries and pageSize 100 there are 3 pages. Going back from 3 to 2
			// re-enables next, and reaching page 1 disables previous.
			pageNo--;
			int pageCnt = pageCnt(totalCnt);
			if(pageNo < pageCnt){
				nextBtn.setEnabled(true);
			}
			if(pageNo <= 1){
				prevBtn.setEnabled(false);
			}
			current.setText("" + pageNo);
			// loading() calls pageGenerate, which evaluates both buttons again.
			loading();
		}));

		current = new Label(pagingComp, SWT.NONE);
		GridDataFactory.fillDefaults().hint(15, SWT.DEFAULT).grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(current);
		current.setText("" + pageNo);

		nextBtn = new Button(pagingComp, SWT.NONE);
		nextBtn.setImage(AMImages.Page_Next.getImage());
		nextBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// With 3 pages, moving from page 2 to 3 disables next, because 3 >= 3.
			pageNo++;

			prevBtn.setEnabled(true);
			int pageCnt = pageCnt(totalCnt);
			if(pageNo >= pageCnt){
				nextBtn.setEnabled(false);
			}
			current.setText("" + pageNo);
			loading();
		}));

		totalPageLabel = new Label(pagingComp, SWT.NONE);

		// At startup totalCnt is 0, so pageCnt is 0: paging stays hidden, previous is disabled
		// because pageNo is 1, and next is disabled because 1 >= 0.
		pageGenerate();
	}

	private void pageGenerate() {

		// Guards against calls that arrive after the part's widgets are disposed.
		if(pagingComp.isDisposed()){
			return;
		}

		pageSize = ConfigManager.instance().videoConfig().pageSize;

		int pageCnt = pageCnt(totalCnt);
		if(pageCnt > 1){
			pagingComp.setVisible(true);
		}
		else {
			pagingComp.setVisible(false);
		}

		// Previous is enabled only past page 1, and next only before the last page. For example,
		// page 2 of 3 enables both.
		if(pageNo == 1){
			prevBtn.setEnabled(false);
		}
		else if(pageCnt > 1 && pageNo > 1){
			prevBtn.setEnabled(true);
		}
		if(pageNo >= pageCnt){
			nextBtn.setEnabled(false);
		}
		else if(pageCnt > 1 && pageNo < pageCnt){
			nextBtn.setEnabled(true);
		}

		current.setText("" + pageNo);
		// Two trailing spaces pad the page count label.
		totalPageLabel.setText(pageCnt + "  ");
	}

	private int pageCnt(int totalCnt){

		pageSize = ConfigManager.instance().videoConfig().pageSize;

		// Ceiling division: 250 entries at 100 per page gives 2 with remainder 50, so 3 pages; 200
		// gives exactly 2, and 0 gives 0. The configured pageSize must be positive, because zero
		// makes the modulo throw ArithmeticException.
		return (totalCnt % pageSize == 0) ? totalCnt / pageSize : totalCnt / pageSize +1;
	}

	private void confSetting() {
		// The stored size is written back into the combo as "WxH" text, for example 220x195, and
		// copied into imgX/imgY.
		Point xy = ConfigManager.instance().timelineConfig().galleryImageSize;
		if (xy != null) {
			if(!sizeTC.isDisposed())
				sizeTC.setText(xy.x+"x"+xy.y);

			imgX = xy.x;
			imgY = xy.y;

		}

		// The renderer is resized only after createComposite has created it and only while the
		// gallery is alive.
		if(gr != null){
			if(gallery.isDisposed()){
				return;
			}
			gr.setItemWidth(imgX);
			gr.setItemHeight(imgY);
		}

	}

	@Override
	public void refresh() {
	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList){
		receiveSelectedEntity(entityList);
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {

		if(gallery.isDisposed()){
			return ;
		}

	    if (entityList.isEmpty()){
	      return;
	    }

		// Reacts only when the first element is a MyFileFolder whose drive status string is
		// "MyTimeline"; every other selection is ignored.
		if (!(entityList.get(0) instanceof MyFileFolder)){
			return;
		}

		MyFileFolder timelineFolder = (MyFileFolder) entityList.get(0);
		if (!"MyTimeline".equals(timelineFolder.getDriveStatus().toString())){
			return;
		}

		// Resetting to page 1 makes loading() query the total count again.
		pageNo = 1;
		loading();
	}

	final void loading(){

		// If a query below throws, the list stays empty and the gallery keeps its previous items,
		// because galleryLoading is never reached.
		timelineList.clear();

		try {

			MediaType mediaType = ConfigManager.instance().getMediaType();
			if(pageNo == 1){
				totalCnt = TimelineIndexer.getInstance().getUserTimelineTotalNo(mediaType.name());
				totalTxt.setText("" + totalCnt);
			}

			// Runs before the page query so that pageSize matches the config value used to fetch
			// the page.
			pageGenerate();

			timelineList = TimelineIndexer.getInstance().getUserTimelineList(mediaType.name(), pageNo, pageSize);

			galleryLoading(timelineList);

		} catch (Exception e) {
			e.printStackTrace();
			AMDialog.showException(e);
		}
	}

	public void galleryLoading(List<TimelineEntity> list){

		// The base class's galleryClear runs before the new groups are built.
		galleryClear();
		if(gallery.isDisposed() || gallery == null){
			return;
		}

		{
			// Entries are bucketed by the string of the chosen grouping property, and each bucket
			// keeps the order of the incoming list.
			Hashtable<String, List<TimelineEntity>> hash = new Hashtable<String, List<TimelineEntity>>();
			for (int i = 0; i < list.size(); i++) {
				TimelineEntity entity = list.get(i);

				String groupStr = "";

				if (groupingType == TimelineGroupingType.FileName) {
					groupStr = entity.getFileName();
				} else if (groupingType == TimelineGroupingType.Folder) {
					groupStr = entity.getDirPath();
				} else if (groupingType == TimelineGroupingType.Extension) {
					groupStr = entity.getFileExt();
				}else if (groupingType == TimelineGroupingType.Codec) {
					groupStr = entity.getCodecInfo();
				} else if (groupingType == TimelineGroupingType.None) {
					groupStr = "None Group";
				}

				// Entries with a null or empty key go into the "UnKnown" bucket.
				if (Utils.isEmpty(groupStr)) {
					groupStr = "UnKnown";
				}
				List<TimelineEntity> mList = hash.get(groupStr);
				if (mList == null) {
					mList = new ArrayList<TimelineEntity>();
					mList.add(entity);

					hash.put(groupStr, mList);
				} else {
					mList.add(entity);
				}

			}

			List<String> groupList = new ArrayList<String>(hash.keySet());
			// Keys sort in natural String order, so uppercase comes first. For example, extensions
			// mp4, mkv and an empty one produce groups in the order UnKnown, mkv, mp4.
			Collections.sort(groupList);
			try{

				for (String groupStr : groupList) {
					List<TimelineEntity> mList = hash.get(groupStr);

					// create the parent (group of galleryItems)
					GalleryItem group = new GalleryItem(gallery, SWT.NONE);
			        group.setBackground(AMColor.getColor(90, 90, 90));
			        group.setForeground(AMColor.getColor(250, 250, 250));
			        group.setFont(AMFonts.getDefaultBoldFont());
					group.setText(groupStr);
					group.setImage(groupingType.getImage());
					group.setExpanded(true);

					addItemToGroup(group, mList, false);
				}

				// The parent is laid out and redrawn again so that the new groups and items appear
				// right away.
				parent.redraw();
				parent.layout();
				parent.update();
				gallery.redraw();

			}
			catch(Exception e){
				e.printStackTrace();
				AMDialog.showException(e);
			}
		}

	}

	/**
	 * Entities without image data get no item, so a group can show a header with no thumbnails.
	 * Each item owns an Image decoded from the entity's bytes, and its dispose listener frees that
	 * Image.
	 */
	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {
		// create the individual items that go inside this group
		for (TimelineEntity timelineEntity: list) {
			if (timelineEntity.getImageData()==null)
				continue;

			final Image itemImage = new Image(parent.getDisplay(),new ByteArrayInputStream(timelineEntity.getImageData()));
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			item.setData(timelineEntity);
			item.setText(timelineEntity.getDisplayName());
			item.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					if (!itemImage.isDisposed()) {
						 itemImage.dispose();
					}
				}
			});
			if(timelineEntity.isUserType()){
				// User-type entries get a star in the top-left corner, and entries with a positive
				// duration get a minutes image in the bottom-right corner.
				item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[] { AMImages.StarYellow_High.getImage() });
			}
			if(timelineEntity.getDurationMin() > 0){
				item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", AMImages.getMinImage(timelineEntity.getDurationMin()));
			}
		}
	}


	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity){

		// Only the first item whose entity equals the deleted one is removed; its group header
		// stays even if it ends up empty.
		timelineList.remove(entity);

		for(GalleryItem group: gallery.getItems()){
			for(GalleryItem item: group.getItems()){
				if(item.isDisposed()){
					continue;
				}
				if(item.getData() instanceof TimelineEntity){
					TimelineEntity itemEntity = (TimelineEntity)item.getData();
					if(itemEntity.equals(entity)){
						gallery.remove(item);
						return ;
					}
				}
			}
		}
	}

	@Inject
	@Optional
	public void timlineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") TimelineEntity entity){

		// The added entity is merged into the current page in the entity's natural order, and the
		// whole gallery is rebuilt from that in-memory list without querying the indexer.
		if(entity != null){
			timelineList.add(entity);
			Collections.sort(timelineList);
			galleryLoading(new ArrayList<TimelineEntity>(timelineList));
		}

	}


	@PreDestroy
	public void destroy() {
		// Thumbnail Images are freed by the item dispose listeners registered in addItemToGroup.
		if(!gallery.isDisposed()){
			gallery.clearAll();
			gallery.dispose();
		}
	}

	public void syncFileAndTimeline(){

		boolean isFreezingMode = ConfigManager.instance().appConfig().freezingMode;
		// In freezing mode the sync is refused with a warning, and nothing runs.
		if(isFreezingMode){
			AMDialog.warning("모드 확인 필요", "현재 조회모드입니다. 동기화 모드로 전환후 이용해주세요.\n모든 HDD가 연결된 상태여야 합니다.");
			return;
		}

		ThreadUtil.runProgressDialog(monitor -> {

			try {
				// 실제 파일이 없는 타임라인은 삭제
				int deleteCnt = TimelineIndexer.getInstance().optimizeTimeline(monitor);

				// The result dialog is opened through syncExec because this code runs on the
				// progress dialog's worker thread.
				GUIHelper.syncExec(() -> {
					AMDialog.inform("완료", "모든 파일과 타임라인의 동기화가 완료되었습니다.\n\n불필요한 타임라인 삭제 건수 : " + deleteCnt);
				});

			} catch (Exception e) {
				e.printStackTrace();
				AMDialog.showException(e);
			}

			// Reached after both success and failure, so the progress dialog always closes; the
			// gallery itself is not reloaded here.
			monitor.done();

		}, true);

	}

	/**
	 * Standalone entry point that prints how many basic movie entries the movie file database
	 * returns.
	 */
	public static void main(String[] args){
		System.out.println("start");
		List<VideoInfoEntity> list = AMDB.getMovieFileDB().getAllMovieUUIDBasicInfo();
		System.out.println(list.size());
	}
}
