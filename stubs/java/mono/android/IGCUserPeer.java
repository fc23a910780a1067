// Stand-in for the Mono for Android runtime's mono.android.IGCUserPeer (the Mono runtime is not on this
// machine), the interface every Java-callable wrapper implements.
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
