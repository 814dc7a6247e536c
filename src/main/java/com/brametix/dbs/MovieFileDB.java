package com.brametix.dbs;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.VideoInfoEntity;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.util.List;

/**
 * The movie table: one row per registered video file.
 */
public class MovieFileDB {

	static final String MOVIE_COLUMNS = "M.DOC_ID, M.FILE_PATH, M.MEDIA_TYPE, M.VIDEO_CODEC";

	static final AMDB.RowMapper<MovieFileEntity> MOVIE_MAPPER = rs -> new MovieFileEntity(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));

	MovieFileDB() {
	}

	/**
	 * The movie files of the folder, with those of its sub-folders when includeSub; all of them
	 * when all, else the first page of the configured page size. A folder without a path has none.
	 */
	public PageInfo<MovieFileEntity> getMovieFileByDirPath(String dirPath, boolean includeSub, boolean all) {
		if(dirPath.isEmpty())
			return new PageInfo<>(List.of());
		String dir = new File(dirPath).getAbsolutePath();
		int limit = all ? Integer.MAX_VALUE : ConfigManager.instance().videoConfig().pageSize;
		List<MovieFileEntity> list = AMDB.query("SELECT " + MOVIE_COLUMNS + " FROM MOVIE_FILE M WHERE M.DIR_PATH = ? OR (? AND M.DIR_PATH LIKE ?) ORDER BY M.FILE_PATH LIMIT ?",
				MOVIE_MAPPER, dir, includeSub, dir.replace("%", "\\%").replace("_", "\\_") + File.separator + "%", limit);
		return new PageInfo<>(list);
	}

	public List<VideoInfoEntity> getAllMovieUUIDBasicInfo() {
		return AMDB.query("SELECT DOC_ID FROM MOVIE_FILE", rs -> new VideoInfoEntity(rs.getString(1)));
	}

	public boolean existsFilePath(String filePath) {
		return !AMDB.query("SELECT 1 FROM MOVIE_FILE WHERE FILE_PATH = ?", rs -> 1, filePath).isEmpty();
	}

	public void insertMovieFile(MovieFileEntity movie) {
		AMDB.update("INSERT INTO MOVIE_FILE (DOC_ID, FILE_PATH, DIR_PATH, MEDIA_TYPE, VIDEO_CODEC) VALUES (?, ?, ?, ?, ?)",
				movie.getDocId(), movie.getFilePath(), movie.getDirPath(), movie.getMediaType(), movie.getMetaVideoCodec());
	}
}
