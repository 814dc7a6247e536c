package com.brametix.player.potplayer;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * PotPlayer's bookmark file (.pbf) beside a movie: a [Bookmark] section of lines
 * N=milliseconds*title*thumbnail, written by the player as UTF-16LE with a BOM.
 */
public class PotPlayerUtils {

	public static File getPbfFile(MovieFileEntity movie) {
		return new File(movie.getDirPath(), movie.getBaseName() + ".pbf");
	}

	/**
	 * The bookmarks as User entries of the movie; null without a file (or when it cannot be read),
	 * empty when it has no entries.
	 */
	public static List<TimelineEntity> readPBF(MovieFileEntity movie) {
		File file = getPbfFile(movie);
		if(!file.isFile())
			return null;
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Charset charset = bytes.length > 1 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
		List<TimelineEntity> list = new ArrayList<>();
		boolean bookmarkSection = false;
		for(String line : new String(bytes, charset).replace("\uFEFF", "").split("\r?\n")) {
			line = line.trim();
			if(line.startsWith("[")) {
				bookmarkSection = line.equalsIgnoreCase("[Bookmark]");
				continue;
			}
			int eq = line.indexOf('=');
			if(!bookmarkSection || eq < 0)
				continue;
			String[] fields = line.substring(eq + 1).split("\\*", -1);
			try {
				TimelineEntity entity = new TimelineEntity(movie.getDocId(), Long.parseLong(fields[0].trim()), 0, TimelineType.User);
				if(fields.length > 1 && Utils.isNotEmpty(fields[1]))
					entity.setLabel(fields[1]);
				entity.setMovie(movie);
				list.add(entity);
			} catch (NumberFormatException e) {
				// not a bookmark line
			}
		}
		return list;
	}

	/**
	 * Writes the entries as the movie's bookmarks. An existing file is kept unless overwrite; a
	 * failed write is thrown as an UncheckedIOException.
	 */
	public static void writePBF(MovieFileEntity movie, List<TimelineEntity> list, boolean overwrite) {
		File file = getPbfFile(movie);
		if(file.exists() && !overwrite)
			return;
		StringBuilder sb = new StringBuilder("\uFEFF[Bookmark]\r\n");
		for(int i = 0; i < list.size(); i++) {
			TimelineEntity entity = list.get(i);
			sb.append(i).append('=').append(entity.getTimeMs()).append('*').append(entity.getDisplayName()).append("*\r\n");
		}
		try {
			Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_16LE));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
