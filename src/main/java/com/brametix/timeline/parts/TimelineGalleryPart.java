/*
 * Shows the timeline thumbnails of one selected movie file in a single-group gallery and reacts to
 * selection, add, delete and refresh events. When a movie file arrives, the stored timeline
 * entries are read through the indexer. If none exist and auto-create is configured, they are
 * generated in a background progress job, and its result is handed back to the UI thread.
 * galleryLoading rebuilds the whole gallery from a list, and timelineList mirrors that list so add
 * and delete events can keep it in step. A single click publishes the clicked entry, and a second
 * press of a double click starts playback of the movie at that entry.
 */
package com.brametix.timeline.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.progressjob.IProgressLoaderJob;
import com.brametix.core.progressjob.TimelineProgressJob;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.type.MediaType;
import com.brametix.player.service.PlayerService;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelineGalleryPart extends AbstractTimelineGalleryPart {

	private static final Logger logger = LoggerFactory.getLogger(TimelineGalleryPart.class);

	/**
	 * Kept for its display, for the relayout in galleryLoading and for the shell of dialogs.
	 */
	private Composite parent;
	
	@Inject private UISynchronize sync;
	@Inject private IEventBroker eventBroker;
	@Inject private EMenuService menuService;
	@Inject private ESelectionService selectionService;
	@Inject IEclipseContext context;

	/**
	 * The movie file currently shown. It is set in receiveSelectedEntity and read by refresh, by
	 * the creation job and by player launch.
	 */
	private MovieFileEntity entity;

	NoGroupRenderer gr;

	/**
	 * Cell width and height, in pixels, given to the group renderer.
	 */
	int imgX = 180, imgY = 140;
	
	TableCombo sizeTC;
	Composite headerComp;
	Label indexMsgLbl;
	
	/**
	 * Mirrors the displayed entries. galleryLoading replaces this reference with the list it is
	 * given, so it does not keep a copy.
	 */
	List<TimelineEntity> timelineList = new ArrayList<>();

	@PostConstruct
	public void createComposite(Composite parent) {
		this.parent = parent;
		
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);
		
		setMediaType(ConfigManager.instance().getMediaType());
		
		gallery = new Gallery(parent, SWT.V_SCROLL|SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		gr = new NoGroupRenderer();
		gr.setMinMargin(2);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		// Always expanded, so the single group item built by galleryLoading shows all of its
		// thumbnails.
		gr.setAlwaysExpanded(true); 
		
		gallery.setGroupRenderer(gr);
		// Scrolling draws in low quality, and full quality returns 500 ms after the user action
		// stops.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		
		gallery.setBackground(AMColor.getColor(0,0,0));
		gallery.setForeground(AMColor.getColor(255,255,255));

		gallery.setItemRenderer(new DefaultGalleryItemRenderer());
		
		// In a dark theme, the system black and white replace the colors set just above.
		if(ThemeUtil.isDarkTheme()) {
			gallery.setBackground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gallery.setForeground(GUIHelper.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		
		menuService.registerContextMenu(gallery,"com.brametix.timeline.popupmenu.timelinepopup");
		
		//Item click
		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clearing the selection first means a click on empty space leaves no stale
				// selection in the service.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				if(selection == null || selection.length < 1) return;
				selectionService.setSelection(selection);
				GalleryItem item = selection[0];
				// Only the first selected item is used. During a double click the first press has
				// count 1 and posts the selection, and the second press has count 2 and plays the
				// movie.
				if(e.count == 1) {
					TimelineEntity timelineEntity = (TimelineEntity)item.getData();
					List<TimelineEntity> list = new ArrayList<>();
					list.add(timelineEntity);
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list );		
				}else if(e.count == 2){
					TimelineEntity iEntity = (TimelineEntity)item.getData();
					try {
						// The launch event is posted before playback starts. An IOException from
						// play shows a warning dialog instead.
						eventBroker.post("TOPIC_BRAMETIX/PLAYER_LAUNCH", null);	
						PlayerService.getInstance().play(context, entity, iEntity);
					} catch (IOException e1) {
						e1.printStackTrace();
						AMDialog.warning(parent.getShell(), "플레이어 오류","다음 팟 플레이어가 설치되어있지 않았거나 파일이 존재하지 않습니다.");
					}
				}
			}
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
	}
	
	/**
	 * Re-runs the selection path with the current movie file, which clears and reloads the
	 * gallery. Does nothing if no movie file has been selected yet.
	 */
	public void refresh() {
		if(entity == null)return;
		List<Object> entityList = new ArrayList<>();
		entityList.add(entity);
		receiveSelectedEntity(entityList);
	}

	@Inject
	@Optional
	public void receiveSelectedSubEntity(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}
	
	/**
	 * Ignores the call when the gallery is disposed, when the list is empty, or when the first
	 * element is not a MovieFileEntity, and the current content then stays. Only element 0 is
	 * used.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		if(gallery.isDisposed())
			return;
		if(entityList.isEmpty())
			return;
		if(!(entityList.get(0) instanceof MovieFileEntity))
			return;
		// Clearing happens before the lookup, so when no entries are stored and auto-create is
		// off, the gallery stays empty.
		timelineList.clear();
		galleryClear();
		entity = (MovieFileEntity)entityList.get(0);
		try {
			List<TimelineEntity> list = TimelineIndexer.getInstance().getTimelineListByMediaId(entity.getDocId());
			boolean timelineAutoCreate = ConfigManager.instance().timelineConfig().autoCreate;
			// Creation here is not forced (isForce false). The job fills the gallery
			// asynchronously, which is why this branch returns without loading.
			if(list.isEmpty()) {
				if(timelineAutoCreate) {
					long timelineGenSecond = ConfigManager.instance().timelineConfig().genSec;		
					createTimeline(timelineGenSecond, false);
				}
				return;
			}else {
				galleryLoading(list);
			}
		}catch(Exception e) {
			e.printStackTrace();
			logger.error("Timeline loading error : ", e);
			AMDialog.showException(e);
		}

	}
	
	/**
	 * The public one-argument form always forces creation, unlike the automatic path.
	 */
	public void createTimeline(long timelineGenSecond) {
		createTimeline(timelineGenSecond, true);
	}
	
	/**
	 * synchronized serializes the access check and the job scheduling on this part, but not the
	 * job's run.
	 */
	synchronized public void createTimeline(long timelineGenSecond, boolean isForce) {	
		String accessMsg = AuthService.getInstance().checkAccessMsg(MediaType.Adult, BRAMETIXFunction.Timeline);
		// A non-empty access message still allows creation while the total timeline count is at
		// most 20. A count of 21 shows an error and returns, and a failing count lookup aborts
		// after printing the trace.
		if(Utils.isNotEmpty(accessMsg)) {
			try {
				long tcount = TimelineIndexer.getInstance().getTimelineTotalCount();
				if(tcount > 20) {
					AMDialog.error("현재 라이센스의 데이타수 생성 제한 (타임 라인): " + accessMsg);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// processLogic reads the entity field when the job runs, so it uses whatever movie file is
		// selected at that moment.
		IProgressLoaderJob<TimelineEntity> loaderService = new  TimelineProgressJob<TimelineEntity>(gallery) {
			@Override
			public PageInfo<TimelineEntity> processLogic(IProgressMonitor monitor) {
				List<TimelineEntity> list = TimelineIndexer.getInstance().createTimeline(monitor, entity, timelineGenSecond, isForce);
				return new PageInfo<>(list);
			}
		};
		
		// The result list is passed to galleryLoading through sync.asyncExec, so gallery widgets
		// are touched on the UI thread.
		loaderService.runJob((e)->{
			PageInfo<TimelineEntity> pageInfo = loaderService.getResultData();
			sync.asyncExec(()->{
				galleryLoading(pageInfo.getList());
			});
		});
	}

	/**
	 * Clears the gallery, adopts the given list as timelineList by reference, then builds one
	 * group item holding all the thumbnails.
	 */
	public void galleryLoading(List<TimelineEntity> list) {
		timelineList.clear();
		galleryClear();
		timelineList = list;
		if(gallery.isDisposed() || gallery == null) return;

		try {
			GalleryItem group = new GalleryItem(gallery, SWT.NONE);
			addItemToGroup(group, list, false);

			parent.redraw();
			parent.layout();
			parent.update();
			gallery.redraw();
		}catch(Exception e) {
			e.printStackTrace();
			AMDialog.showException(e);
		}

	}

	/**
	 * Entries without image data are skipped, so they remain in timelineList but get no item. Each
	 * thumbnail image is decoded from bytes, and its item's dispose listener releases it.
	 */
	private void addItemToGroup(GalleryItem group, List<TimelineEntity> list, boolean leaf) {
		for (TimelineEntity entity : list) {
			if(entity.getImageData() == null) continue;
			Image itemImage = new Image(parent.getDisplay(), new ByteArrayInputStream(entity.getImageData()));

			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setImage(itemImage);
			item.setData(entity);
			item.setText(entity.getTimeStr());

			item.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(!itemImage.isDisposed())  itemImage.dispose();
				}
			});

			// Items here are newly created, so the star overlay is only added for user entries and
			// never reset.
			if(entity.isUserType()) {
				item.setData( "org.eclipse.nebula.widget.gallery.topLeftOverlay", new Image[]{AMImages.StarYellow_High.getImage()});	
			}

			if(entity.getDurationMin() > 0) {
				item.setData( "org.eclipse.nebula.widget.gallery.bottomRightOverlay", AMImages.getMinImage(entity.getDurationMin()));	
			}
		}
	}

	/**
	 * Removes the entity from the list, then removes only the first gallery item that equals it.
	 * The instanceof check skips items without timeline data.
	 */
	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") TimelineEntity entity) {
		timelineList.remove(entity);
		for(GalleryItem g : gallery.getItems()) {
			GalleryItem[] gitems = g.getItems();
			for(GalleryItem item : gitems) {
				if(!item.isDisposed() && item.getData() instanceof TimelineEntity) {
					TimelineEntity ei = (TimelineEntity)item.getData();
					if(ei.equals(entity)) {
						gallery.remove(item);
						return;
					}
				}
			}	
		}	
	}
	
	/**
	 * Adds the entity, sorts by TimelineEntity's natural order, and rebuilds from a copy. Passing
	 * timelineList itself would empty it through the clear() at the start of galleryLoading.
	 */
	@Inject
	@Optional
	public void timlineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") TimelineEntity entity) {
		if(entity != null) {
			timelineList.add(entity);
			Collections.sort(timelineList);
			galleryLoading(new ArrayList<>(timelineList));
		}
	}
	
	public MovieFileEntity getMovieFileEntity() {
		return entity;
	}

	/**
	 * Only acts while the gallery is still undisposed, so calling it after disposal does nothing.
	 */
	@PreDestroy
	public void destroy() {
		if(!gallery.isDisposed()) {
			gallery.clearAll();
			gallery.dispose();
		}
	}



}
