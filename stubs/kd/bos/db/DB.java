// Stand-in for the host platform: SQL on an in-memory H2 database per route, created from the shipped DDL.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Opens one in-memory H2 database per route name, kept open by DB_CLOSE_DELAY and cached, and on
 * first use runs each semicolon-separated statement of the DDL resource; SQL errors become
 * IllegalStateException.
 */
public class DB {
	private static final Map<String, Connection> connections = new HashMap<>();

	private static synchronized Connection connection(DBRoute route) throws SQLException {
		Connection connection = connections.get(route.name);
		if (connection == null) {
			connection = DriverManager.getConnection("jdbc:h2:mem:" + route.name + ";DB_CLOSE_DELAY=-1");
			try (InputStream in = DB.class.getResourceAsStream("/ctbotp_convertrule.sql");
					Scanner ddl = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter(";")) {
				while (ddl.hasNext()) {
					String statement = ddl.next().trim();
					if (!statement.isEmpty()) {
						connection.createStatement().execute(statement);
					}
				}
			} catch (IOException e) {
				throw new SQLException(e);
			}
			connections.put(route.name, connection);
		}
		return connection;
	}

	private static PreparedStatement prepare(DBRoute route, String sql, Object[] params) throws SQLException {
		PreparedStatement statement = connection(route).prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (PreparedStatement statement = prepare(route, sql, params)) {
			return handler.handle(statement.executeQuery());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int update(DBRoute route, String sql, Object... params) {
		try (PreparedStatement statement = prepare(route, sql, params)) {
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
