// Stand-in for the host framework (fire): joins query conditions.
package fire;

public class Compose {

	/**
	 * Appends " where" to a query that has none yet, else " " + op.
	 */
	public static StringBuffer isWhere(StringBuffer sql, String op) {
		return sql.append(sql.indexOf(" where") < 0 ? " where" : " " + op);
	}
}
