// Stand-in for the host platform: a database route.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute basedata = new DBRoute("basedata");
	final String name;

	public DBRoute(String name) {
		this.name = name;
	}
}
