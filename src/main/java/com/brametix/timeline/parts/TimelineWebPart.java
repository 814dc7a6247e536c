/*
 * Shows a web-page timeline view of a selected entity in an embedded browser, only while the
 * configured display type is Timeline. itemChanged filters the entity and media type. In a
 * background job it then refreshes the folder's contents when that is possible, registers the
 * entity with WebBridge to get a parameter id, and loads the built URL. After each page load a
 * script bridge is attached so the page can post events. When the display type switches away from
 * Timeline, the part passes its entity on and hides itself.
 */
package com.brametix.timeline.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.movie.helper.MovieFolderSync;
import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.web.SWTScriptFunction;
import com.brametix.core.web.WebBridge;
import com.brametix.core.web.WebURL;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimelineWebPart extends AbstractWebPart<AMEntity> {
	private static final Logger logger = LoggerFactory.getLogger(TimelineWebPart.class);
	
	@Inject IAMPartService amPartService;
	
	@Inject IEventBroker eventBroker;
	
	/**
	 * The last accepted entity. The job may replace it with a folder copy, and getEvent reads it.
	 */
	AMEntity entity;
	private String title = "";

	@Inject
	public TimelineWebPart() {
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		// Two columns, and the browser spans both.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(parent);
		
		createBrower(parent);
		
		initialize(Display.getDefault(), browser);
	}
	
	protected void createBrower(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true,true).span(2,1).applyTo(browser);
		browser.addTitleListener(new TitleListener() {
			public void changed(TitleEvent event) {}
		});

		// Each completed page load creates a new script function bound to the browser and
		// eventBroker, so the bridge is set up again after every navigation.
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				new SWTScriptFunction(browser, eventBroker);
			}
		});	
	}
	
	@Override
	public void itemChanged(AMEntity obj) {
		if(ConfigManager.instance().appConfig().mediaDisplayType != MediaDisplayType.Timeline) return;

		// Single movie files and timeline entries are not shown in this view.
		if(obj instanceof MovieFileEntity || obj instanceof TimelineEntity) return;
		
		MediaType mediaType = ConfigManager.instance().getMediaType();
		setMediaType(mediaType);
		// Only the Movie, Adult and TV media types continue.
		if( mediaType != MediaType.Movie 
				&& mediaType != MediaType.Adult 
					&& mediaType != MediaType.TV) return;

		this.entity = obj;
		// Read once on the calling thread and captured for the job.
		boolean isFreezingMode = ConfigManager.instance().appConfig().freezingMode;
		Job job = Job.create("Loading", (IProgressMonitor monitor) -> {
			if(obj instanceof MyFileFolder) {

				// The job works on a copy and stores it in entity, so the bridge parameter refers
				// to the copy.
				MyFileFolder folder = ((MyFileFolder)obj).copy();

				this.entity = folder;
				DriveStatus driveStatus = folder.getDriveStatus();
				// Folder sync runs only for drives that are not Offline, Total or Virtual and only
				// with freezing mode off. For example, an Offline drive skips sync but still loads
				// the URL.
				if(driveStatus != DriveStatus.Offline 
						&& driveStatus != DriveStatus.Total
						&& driveStatus != DriveStatus.Virtual
						&& !isFreezingMode
						) {
					MovieFolderSync movieFileLoader = new MovieFolderSync(folder, mediaType, folder.isSubOpen(), isFreezingMode);
					movieFileLoader.folderDataLoading(monitor, true);
				}

				// subOpen is reset on the original object after the copy has been made and used.
				if(obj instanceof MyFileFolder) {
					((MyFileFolder) obj).setSubOpen(false);
				}
				
			}
			
			// The id returned for the entity is passed in the URL.
			long pId = WebBridge.setParamEntity(entity);
			String url = WebURL.getWebTimelineView( mediaType.name(),pId);
			setUrl(url);
		});
		// A user job, so its progress is shown to the user.
		job.setUser(true);
		job.schedule();

		// The label is set right after scheduling, without waiting for the job.
		mPart.setLabel(entity.getDisplayName());
	}
	
	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType) {
		if(logger.isDebugEnabled()) {
			logger.debug("getEvent(MediaDisplayType) : " + mediaDisplayType);	
		}
		
		// For any other display type, the target part is shown with the current entity, the entity
		// is posted as the selection, and this part is then hidden, in that order.
		if( mediaDisplayType != MediaDisplayType.Timeline) {
			amPartService.showPart( mPart, entity );	
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
			amPartService.hidePart( mPart );
		}
	}

	public void refresh() {
		
	}
	
	/**
	 * Routes a selection to itemChanged, using only the first element.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity) entityList.get(0));
	}
	
	
	
}
