/*
 * Relays the seven OnInterstitialListener callbacks (availability, init, show, click and close)
 * into managed code. Each public method only calls its private native counterpart, so all
 * behaviour lives in the managed handler that the static initializer registers when the class
 * loads. The constructor ties each instance to a managed peer. refList, filled by
 * monodroidAddReference and emptied by monodroidClearReferences, keeps Java objects reachable
 * while the managed side needs them.
 */
package mono.com.supersonicads.sdk.listeners;

public class OnInterstitialListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.supersonicads.sdk.listeners.OnInterstitialListener
{
/** @hide */
	static final String __md_methods;
	static {
		// The signature field records each callback's arguments: (Z)V takes a boolean,
		// (Ljava/lang/String;)V takes one String, and ()V takes nothing. The same getter and
		// invoker names appear in every entry, and these link the entry to its managed handler.
		__md_methods = 
			"n_onInterstitialAdClicked:()V:GetOnInterstitialAdClickedHandler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialAdClosed:()V:GetOnInterstitialAdClosedHandler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialAvailability:(Z)V:GetOnInterstitialAvailability_ZHandler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialInitFail:(Ljava/lang/String;)V:GetOnInterstitialInitFail_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialInitSuccess:()V:GetOnInterstitialInitSuccessHandler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialShowFail:(Ljava/lang/String;)V:GetOnInterstitialShowFail_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialShowSuccess:()V:GetOnInterstitialShowSuccessHandler:Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		// Registration names the managed implementor type and this Java class, so the runtime can
		// match them when it binds the methods listed above.
		mono.android.Runtime.register ("Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnInterstitialListenerImplementor.class, __md_methods);
	}


	public OnInterstitialListenerImplementor () throws java.lang.Throwable
	{
		// A subclass skips this activation, so its own constructor decides which managed type it
		// is bound to.
		if (getClass () == OnInterstitialListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonicads.Sdk.Listeners.IOnInterstitialListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onInterstitialAdClicked ()
	{
		n_onInterstitialAdClicked ();
	}

	private native void n_onInterstitialAdClicked ();


	public void onInterstitialAdClosed ()
	{
		n_onInterstitialAdClosed ();
	}

	private native void n_onInterstitialAdClosed ();


	/**
	 * The boolean is passed straight through, and no state is kept on the Java side.
	 */
	public void onInterstitialAvailability (boolean p0)
	{
		n_onInterstitialAvailability (p0);
	}

	private native void n_onInterstitialAvailability (boolean p0);


	/**
	 * This has the same String pass-through as onInterstitialShowFail, with the value reaching the
	 * handler unchanged, including null.
	 */
	public void onInterstitialInitFail (java.lang.String p0)
	{
		n_onInterstitialInitFail (p0);
	}

	private native void n_onInterstitialInitFail (java.lang.String p0);


	public void onInterstitialInitSuccess ()
	{
		n_onInterstitialInitSuccess ();
	}

	private native void n_onInterstitialInitSuccess ();


	public void onInterstitialShowFail (java.lang.String p0)
	{
		n_onInterstitialShowFail (p0);
	}

	private native void n_onInterstitialShowFail (java.lang.String p0);


	public void onInterstitialShowSuccess ()
	{
		n_onInterstitialShowSuccess ();
	}

	private native void n_onInterstitialShowSuccess ();

	/**
	 * Stays null until the first monodroidAddReference call, then holds every added object until
	 * it is cleared.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * With no list yet, this returns at once.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
