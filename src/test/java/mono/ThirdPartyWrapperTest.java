/*
 * Loads a generated Java wrapper class by name and checks three things: the registration its
 * static initialiser makes with Runtime, that its constructor reports itself to TypeManager, and
 * that an interface callback reaches the wrapper's native method. Runtime and TypeManager are
 * looked up by managed type name, so MANAGED_TYPE must be the exact string the wrapper registers
 * under.
 */
package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import com.tune.crosspromo.TuneAd;
import com.tune.crosspromo.TuneAdListener;

import mono.android.Runtime;
import mono.android.TypeManager;

/** A Java-callable wrapper registers, activates and forwards to its native methods. */
public class ThirdPartyWrapperTest {

	private static final String MANAGED_TYPE = "Com.Tune.Crosspromo.ITuneAdListenerImplementor, "
			+ "MobileAppTracking.Xamarin.Android, Version=4.0.0.0, Culture=neutral, PublicKeyToken=null";

	@Test
	public void wrapperRegistersActivatesAndForwardsToNatives() throws Exception {
		// Loading the class runs its static initialiser, which registers the method table.
		Class<?> wrapperClass = Class.forName("mono.com.tune.crosspromo.TuneAdListenerImplementor");
		// The method table is a static field, so it is read reflectively with get(null) once made
		// accessible.
		Field table = wrapperClass.getDeclaredField("__md_methods");
		table.setAccessible(true);
		// Registration must have happened during class loading alone, before any instance exists.
		assertSame(wrapperClass, Runtime.getRegisteredClass(MANAGED_TYPE));
		assertEquals(table.get(null), Runtime.getRegisteredMethods(MANAGED_TYPE));
		assertTrue(Runtime.getRegisteredMethods(MANAGED_TYPE).contains("n_onAdLoadFailed:(Lcom/tune/crosspromo/TuneAd;Ljava/lang/String;)V"));

		Object wrapper = wrapperClass.getConstructor().newInstance();
		// Exactly one activation, this instance, is expected for the type, so no other code in the
		// JVM may have constructed the wrapper first.
		assertEquals(Arrays.asList(wrapper), TypeManager.getActivated(MANAGED_TYPE));

		// Without the Mono runtime the natives are unbound, so forwarding surfaces as a link error
		// naming the native method the callback handed on to.
		try {
			((TuneAdListener) wrapper).onAdLoadFailed(new TuneAd(), "no fill");
			fail("callback did not reach its native method");
		} catch (UnsatisfiedLinkError e) {
			// The error message doubles as the assertion message, so a failure shows which native
			// method was named.
			assertTrue(e.getMessage(), e.getMessage().contains("n_onAdLoadFailed"));
		}
	}
}
