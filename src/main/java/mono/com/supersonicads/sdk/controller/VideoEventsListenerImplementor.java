/*
 * Forwards the five VideoEventsListener callbacks from Java to managed handlers. Each public
 * method calls a private native twin, and the static initializer binds those twins when the class
 * loads, so no callback can run unbound. The constructor links each new instance to its managed
 * peer. monodroidAddReference and monodroidClearReferences share refList, which holds Java objects
 * the managed side wants kept alive.
 */
package mono.com.supersonicads.sdk.controller;

public class VideoEventsListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.supersonicads.sdk.controller.VideoEventsListener
{
/** @hide */
	static final String __md_methods;
	static {
		// All five entries have the signature ()V, so these callbacks carry no data and differ
		// only in which handler they reach.
		__md_methods = 
			"n_onVideoEnded:()V:GetOnVideoEndedHandler:Com.Supersonicads.Sdk.Controller.IVideoEventsListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoPaused:()V:GetOnVideoPausedHandler:Com.Supersonicads.Sdk.Controller.IVideoEventsListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoResumed:()V:GetOnVideoResumedHandler:Com.Supersonicads.Sdk.Controller.IVideoEventsListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoStarted:()V:GetOnVideoStartedHandler:Com.Supersonicads.Sdk.Controller.IVideoEventsListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoStopped:()V:GetOnVideoStoppedHandler:Com.Supersonicads.Sdk.Controller.IVideoEventsListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Supersonicads.Sdk.Controller.IVideoEventsListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", VideoEventsListenerImplementor.class, __md_methods);
	}


	public VideoEventsListenerImplementor () throws java.lang.Throwable
	{
		// The class check stops a Java subclass from being activated as this managed type.
		if (getClass () == VideoEventsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonicads.Sdk.Controller.IVideoEventsListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onVideoEnded ()
	{
		n_onVideoEnded ();
	}

	private native void n_onVideoEnded ();


	public void onVideoPaused ()
	{
		n_onVideoPaused ();
	}

	private native void n_onVideoPaused ();


	public void onVideoResumed ()
	{
		n_onVideoResumed ();
	}

	private native void n_onVideoResumed ();


	public void onVideoStarted ()
	{
		n_onVideoStarted ();
	}

	private native void n_onVideoStarted ();


	public void onVideoStopped ()
	{
		n_onVideoStopped ();
	}

	private native void n_onVideoStopped ();

	/**
	 * Created on the first add, so this stays null on peers that are never given references.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it allocated for later adds, and it does nothing when no
	 * reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
