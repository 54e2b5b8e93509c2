// Stand-in for the host framework (fire): creates a module's services and DAOs by name.
package fire;

public class FireImpl {

	public static Object getServiceImpl(String module, String name) {
		return create(module + ".service.impl.", name);
	}

	public static Object getDaoImpl(String module, String name) {
		return create(module + ".dao.impl.", name);
	}

	private static Object create(String pack, String name) {
		try {
			return Class.forName(pack + Character.toUpperCase(name.charAt(0)) + name.substring(1)).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no class for " + pack + name, e);
		}
	}
}
