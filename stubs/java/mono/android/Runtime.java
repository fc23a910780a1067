// Stand-in for the Mono for Android runtime's mono.android.Runtime (the Mono runtime is not on this
// machine). register() keeps each managed type's Java class and method table, the bookkeeping the runtime
// does before it binds the natives; the natives themselves are never bound here.
package mono.android;

import java.util.HashMap;
import java.util.Map;

public class Runtime {

	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
	private static final Map<String, String> methods = new HashMap<String, String>();

	public static void register(String managedType, Class<?> nativeClass, String methods) {
		synchronized (Runtime.class) {
			Runtime.classes.put(managedType, nativeClass);
			Runtime.methods.put(managedType, methods);
		}
	}

	/** The Java class registered for a managed type, or null. */
	public static synchronized Class<?> getRegisteredClass(String managedType) {
		return classes.get(managedType);
	}

	/** The method table registered for a managed type, or null. */
	public static synchronized String getRegisteredMethods(String managedType) {
		return methods.get(managedType);
	}
}
