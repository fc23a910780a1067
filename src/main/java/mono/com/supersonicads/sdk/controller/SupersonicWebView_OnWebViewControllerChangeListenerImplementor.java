/*
 * Lets managed .NET code serve as a Java OnWebViewControllerChangeListener. Each interface
 * callback is passed unchanged to a private native method, and the static initializer binds those
 * native methods to managed handlers through mono.android.Runtime when the class loads. The
 * constructor creates the matching managed peer, and the two monodroid reference methods share one
 * list that keeps Java objects reachable for the garbage-collection bridge.
 */
package mono.com.supersonicads.sdk.controller;

public class SupersonicWebView_OnWebViewControllerChangeListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.supersonicads.sdk.controller.SupersonicWebView.OnWebViewControllerChangeListener
{
/** @hide */
	static final String __md_methods;
	static {
		// Each newline-ended entry holds four colon-separated parts: the native method, its JNI
		// signature, the managed getter that supplies its handler, and the invoker type that holds
		// that getter. The final empty string closes the list.
		__md_methods = 
			"n_onHide:()V:GetOnHideHandler:Com.Supersonicads.Sdk.Controller.SupersonicWebView/IOnWebViewControllerChangeListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onSetOrientationCalled:(Ljava/lang/String;I)V:GetOnSetOrientationCalled_Ljava_lang_String_IHandler:Com.Supersonicads.Sdk.Controller.SupersonicWebView/IOnWebViewControllerChangeListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Supersonicads.Sdk.Controller.SupersonicWebView+IOnWebViewControllerChangeListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SupersonicWebView_OnWebViewControllerChangeListenerImplementor.class, __md_methods);
	}


	public SupersonicWebView_OnWebViewControllerChangeListenerImplementor () throws java.lang.Throwable
	{
		// Only an exact instance of this class activates the managed peer here, so a subclass is
		// left to activate its own managed type.
		if (getClass () == SupersonicWebView_OnWebViewControllerChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonicads.Sdk.Controller.SupersonicWebView+IOnWebViewControllerChangeListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onHide ()
	{
		n_onHide ();
	}

	private native void n_onHide ();


	/**
	 * Both arguments reach the native handler as given, without checks.
	 */
	public void onSetOrientationCalled (java.lang.String p0, int p1)
	{
		n_onSetOrientationCalled (p0, p1);
	}

	private native void n_onSetOrientationCalled (java.lang.String p0, int p1);

	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
