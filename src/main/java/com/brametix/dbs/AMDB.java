/*
 * Holds one shared JDBC connection to an H2 file database under the home folder, opened on the
 * first request that needs it. Opening runs each semicolon-separated statement of db/schema.sql
 * before the connection is published. query and update prepare a statement with positional
 * parameters, close it after use, and rethrow SQL errors as IllegalStateException.
 */
package com.brametix.dbs;

import com.brametix.conf.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's embedded H2 database in the home folder, created from db/schema.sql on first use.
 */
public class AMDB {

	private static Connection connection;
	private static MovieFileDB movieFileDB;

	public interface RowMapper<T> {
		T map(ResultSet rs) throws SQLException;
	}

	public static synchronized MovieFileDB getMovieFileDB() {
		if(movieFileDB == null)
			movieFileDB = new MovieFileDB();
		return movieFileDB;
	}

	static synchronized Connection getConnection() throws SQLException {
		if(connection == null) {
			String path = ConfigManager.instance().getHomeDir().getAbsolutePath() + "/db/brametix";
			Connection conn = DriverManager.getConnection("jdbc:h2:" + path);
			try(InputStream in = AMDB.class.getResourceAsStream("/db/schema.sql"); Statement st = conn.createStatement()) {
				// Splitting on every semicolon requires the script to have none inside literals;
				// blank pieces, such as the text after the last statement, are skipped.
				for(String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
					if(!sql.isBlank())
						st.execute(sql);
				}
			} catch (IOException e) {
				throw new SQLException(e);
			}
			// Assigned only after the schema ran, so a failed script leaves connection null and
			// the next call tries again.
			connection = conn;
		}
		return connection;
	}

	public static <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
		try(PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			List<T> list = new ArrayList<>();
			while(rs.next())
				list.add(mapper.map(rs));
			return list;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int update(String sql, Object... params) {
		try(PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		// JDBC parameters are numbered from 1, hence i + 1.
		for(int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}
}
