package com.brametix.player.service;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;

import java.io.File;
import java.io.IOException;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Starts the configured player (settings player.path and player.usePotPlayer).
 */
public class PlayerService {

	private static final PlayerService instance = new PlayerService();

	public static PlayerService getInstance() {
		return instance;
	}

	public boolean isUsePotPlayer() {
		return Boolean.parseBoolean(ConfigManager.instance().get("player.usePotPlayer", "false"));
	}

	/**
	 * Plays the movie (the entry's own movie when null) from the entry's time. The player runs in
	 * the program's home folder.
	 */
	public void play(IEclipseContext context, MovieFileEntity movie, TimelineEntity entity) throws IOException {
		MovieFileEntity target = movie != null ? movie : entity.getMovie();
		if(target == null || !target.isExist())
			throw new IOException("file not found");
		File player = new File(ConfigManager.instance().get("player.path", ""));
		if(!player.isFile() || !player.canExecute())
			throw new IOException("player not found: " + player);
		new ProcessBuilder(player.getAbsolutePath(), target.getFilePath(), "/seek=" + entity.getTimeStr())
				.directory(ConfigManager.instance().getHomeDir()).start();
	}
}
