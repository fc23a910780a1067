// Stand-in for the Mono for Android runtime's mono.android.TypeManager (the Mono runtime is not on this
// machine). Activate() keeps the Java instances activated for each managed type; no managed peer is made here.
package mono.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeManager {

	private static final Map<String, List<Object>> activated = new HashMap<String, List<Object>>();

	public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
		synchronized (TypeManager.class) {
			List<Object> instances = activated.get(typeName);
			if (instances == null) {
				instances = new ArrayList<Object>();
				activated.put(typeName, instances);
			}
			instances.add(instance);
		}
	}

	/** The instances activated so far for a managed type (empty when none). */
	public static synchronized List<Object> getActivated(String typeName) {
		List<Object> instances = activated.get(typeName);
		return instances == null ? new ArrayList<Object>() : new ArrayList<Object>(instances);
	}
}
