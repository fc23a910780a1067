/*
 * Passes every OnRewardedVideoListener callback to managed code: open, close, credit, init success
 * or failure, show failure, no more offers and a generic two-String event. Each public method
 * calls a private native method bound by the static initializer when the class loads. Construction
 * creates the managed peer, and refList, managed by the two monodroid methods, keeps Java objects
 * alive for the garbage-collection bridge.
 */
package mono.com.supersonicads.sdk.listeners;

public class OnRewardedVideoListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.supersonicads.sdk.listeners.OnRewardedVideoListener
{
/** @hide */
	static final String __md_methods;
	static {
		// onRVInitSuccess is the only entry whose argument is an object type other than String, a
		// com.supersonicads.sdk.data.AdUnitsReady. Its JNI signature must match the native
		// declaration, or that method will not bind.
		__md_methods = 
			"n_onRVAdClosed:()V:GetOnRVAdClosedHandler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVAdCredited:(I)V:GetOnRVAdCredited_IHandler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVAdOpened:()V:GetOnRVAdOpenedHandler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVGeneric:(Ljava/lang/String;Ljava/lang/String;)V:GetOnRVGeneric_Ljava_lang_String_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVInitFail:(Ljava/lang/String;)V:GetOnRVInitFail_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVInitSuccess:(Lcom/supersonicads/sdk/data/AdUnitsReady;)V:GetOnRVInitSuccess_Lcom_supersonicads_sdk_data_AdUnitsReady_Handler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVNoMoreOffers:()V:GetOnRVNoMoreOffersHandler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRVShowFail:(Ljava/lang/String;)V:GetOnRVShowFail_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		// This runs once per class load, before any instance exists, so the native methods are
		// bound before a callback can reach them.
		mono.android.Runtime.register ("Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnRewardedVideoListenerImplementor.class, __md_methods);
	}


	public OnRewardedVideoListenerImplementor () throws java.lang.Throwable
	{
		// The exact-class test keeps subclasses from being activated as this managed type.
		if (getClass () == OnRewardedVideoListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonicads.Sdk.Listeners.IOnRewardedVideoListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onRVAdClosed ()
	{
		n_onRVAdClosed ();
	}

	private native void n_onRVAdClosed ();


	/**
	 * The int goes through unchanged, with no range check on the Java side.
	 */
	public void onRVAdCredited (int p0)
	{
		n_onRVAdCredited (p0);
	}

	private native void n_onRVAdCredited (int p0);


	public void onRVAdOpened ()
	{
		n_onRVAdOpened ();
	}

	private native void n_onRVAdOpened ();


	public void onRVGeneric (java.lang.String p0, java.lang.String p1)
	{
		n_onRVGeneric (p0, p1);
	}

	private native void n_onRVGeneric (java.lang.String p0, java.lang.String p1);


	public void onRVInitFail (java.lang.String p0)
	{
		n_onRVInitFail (p0);
	}

	private native void n_onRVInitFail (java.lang.String p0);


	/**
	 * The AdUnitsReady object is handed over as is, and this class neither copies it nor keeps it.
	 */
	public void onRVInitSuccess (com.supersonicads.sdk.data.AdUnitsReady p0)
	{
		n_onRVInitSuccess (p0);
	}

	private native void n_onRVInitSuccess (com.supersonicads.sdk.data.AdUnitsReady p0);


	public void onRVNoMoreOffers ()
	{
		n_onRVNoMoreOffers ();
	}

	private native void n_onRVNoMoreOffers ();


	public void onRVShowFail (java.lang.String p0)
	{
		n_onRVShowFail (p0);
	}

	private native void n_onRVShowFail (java.lang.String p0);

	/**
	 * Null until monodroidAddReference first runs, after which each added object stays referenced
	 * until the list is cleared.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing releases the held references but keeps the list allocated, and it does nothing if
	 * nothing was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
