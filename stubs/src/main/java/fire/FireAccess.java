// Stand-in for the host framework (fire): the database access, one JDBC connection made from the
// settings db.url, db.user and db.password; SQL takes :name parameters.
package fire;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FireAccess {

	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");

	private final Connection connection;

	public FireAccess() {
		try {
			connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
					System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
		} catch (SQLException e) {
			throw new IllegalStateException("no database: " + e.getMessage(), e);
		}
	}

	public SQL createSQL(String sql) {
		return new SQL(sql);
	}

	public class SQL {
		private final String sql;
		private final Map<String, Object> values = new HashMap<String, Object>();

		private SQL(String sql) {
			this.sql = sql;
		}

		public SQL setParameter(String name, Object value) {
			values.put(name, value);
			return this;
		}

		public int executeUpdate() {
			try (PreparedStatement statement = prepare()) {
				return statement.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage() + ": " + sql, e);
			}
		}

		/**
		 * The rows, each a map of column to value.
		 */
		public List<Map<String, Object>> list() {
			try (PreparedStatement statement = prepare(); ResultSet rs = statement.executeQuery()) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						row.put(meta.getColumnLabel(i), rs.getObject(i));
					}
					rows.add(row);
				}
				return rows;
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage() + ": " + sql, e);
			}
		}

		private PreparedStatement prepare() throws SQLException {
			List<String> names = new ArrayList<String>();
			Matcher matcher = PARAMETER.matcher(sql);
			StringBuffer text = new StringBuffer();
			while (matcher.find()) {
				names.add(matcher.group(1));
				matcher.appendReplacement(text, "?");
			}
			matcher.appendTail(text);
			PreparedStatement statement = connection.prepareStatement(text.toString());
			for (int i = 0; i < names.size(); i++) {
				statement.setObject(i + 1, values.get(names.get(i)));
			}
			return statement;
		}
	}
}
