/*
 * Loads the program's settings once per process into a lazily created singleton. The constructor
 * resolves the home folder, creates it, reads brametix.properties as UTF-8 when present, and
 * parses each typed setting into the nested config objects. Callers read the public, mutable
 * fields of those objects after instance() returns, and get serves keys that have no object. A
 * malformed number or an unknown enum name in the file makes the constructor throw, so instance()
 * fails and leaves the singleton unset for the next call.
 */
package com.brametix.conf;

import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.util.ImageUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.swt.graphics.Point;

/**
 * The program's settings, read once from brametix.properties in the home folder. The system
 * property brametix.home names that folder (default ~/.brametix); without the file every setting
 * has its default.
 */
public class ConfigManager {

	public static final String HOME_PROPERTY = "brametix.home";

	/**
	 * Set on the first instance() call and not replaced afterwards; the synchronized accessor
	 * keeps two threads from building two copies.
	 */
	private static ConfigManager instance;

	private final File homeDir;
	private final Properties props = new Properties();
	private final TimelineConfig timelineConfig = new TimelineConfig();
	private final AppConfig appConfig = new AppConfig();
	private final VideoConfig videoConfig = new VideoConfig();
	private final MediaType mediaType;

	public static class TimelineConfig {
		public int genSec;
		public boolean autoCreate;
		public Point galleryImageSize;
	}

	public static class AppConfig {
		public boolean freezingMode;
		public MediaDisplayType mediaDisplayType;
	}

	public static class VideoConfig {
		public int pageSize;
	}

	public static synchronized ConfigManager instance() {
		if(instance == null)
			instance = new ConfigManager();
		return instance;
	}

	private ConfigManager() {
		// brametix.home wins over the default; with no override and user.home /home/u, the folder
		// is /home/u/.brametix.
		homeDir = new File(System.getProperty(HOME_PROPERTY, System.getProperty("user.home") + "/.brametix"));
		homeDir.mkdirs();
		File file = new File(homeDir, "brametix.properties");
		if(file.isFile()) {
			// A read failure is only printed, so any key not loaded falls back to its default
			// below.
			try(Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
				props.load(reader);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mediaType = MediaType.valueOf(get("mediaType", "Movie"));
		timelineConfig.genSec = Integer.parseInt(get("timeline.genSec", "" + JavaCVService.TIMELINE_EXTRACT_SEC));
		timelineConfig.autoCreate = Boolean.parseBoolean(get("timeline.autoCreate", "true"));
		// An absent or blank value means no gallery size and is stored as null; otherwise
		// ImageUtil parses it.
		String size = get("timeline.galleryImageSize", "");
		timelineConfig.galleryImageSize = size.isEmpty() ? null : ImageUtil.extractImageSize(size);
		appConfig.freezingMode = Boolean.parseBoolean(get("app.freezingMode", "false"));
		appConfig.mediaDisplayType = MediaDisplayType.valueOf(get("app.mediaDisplayType", "Gallery"));
		videoConfig.pageSize = Integer.parseInt(get("video.pageSize", "100"));
	}

	/**
	 * A raw setting, for the keys that have no config object (player, web port).
	 */
	public String get(String key, String defaultValue) {
		// Values are trimmed, so trailing spaces in the file do not break the number and enum
		// parsing; a key present with an empty value returns the empty string, not the default.
		return props.getProperty(key, defaultValue).trim();
	}

	public File getHomeDir() {
		return homeDir;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public TimelineConfig timelineConfig() {
		return timelineConfig;
	}

	public AppConfig appConfig() {
		return appConfig;
	}

	public VideoConfig videoConfig() {
		return videoConfig;
	}
}
