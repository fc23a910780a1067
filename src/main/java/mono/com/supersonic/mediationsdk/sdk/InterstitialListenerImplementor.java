/*
 * Connects the interstitial listener interface to a managed Mono type. At class initialization the
 * static block registers seven native methods with the runtime, so they are bound before any
 * instance exists. The constructor activates the managed peer. Each of the seven interface
 * callbacks then passes its arguments unchanged to its native counterpart, and the runtime routes
 * that call to the handler named in __md_methods. refList and its two methods let the runtime keep
 * Java objects reachable for as long as the peer needs them.
 */
package mono.com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.sdk.InterstitialListener;

import mono.android.IGCUserPeer;

public class InterstitialListenerImplementor
	extends java.lang.Object
	implements
		IGCUserPeer,
		InterstitialListener
{
	
	static final String __md_methods;
	static {
		// There is one newline-separated entry per native method, in the form name:JNI
		// signature:handler getter:invoker type. For example, (Z)V for
		// n_onInterstitialAvailability means one boolean in and nothing returned. Each entry must
		// match its native declaration in both name and signature.
		__md_methods = 
			"n_onInterstitialAdClicked:()V:GetOnInterstitialAdClickedHandler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialAdClosed:()V:GetOnInterstitialAdClosedHandler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialAvailability:(Z)V:GetOnInterstitialAvailability_ZHandler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialInitFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnInterstitialInitFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialInitSuccess:()V:GetOnInterstitialInitSuccessHandler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialShowFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnInterstitialShowFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onInterstitialShowSuccess:()V:GetOnInterstitialShowSuccessHandler:Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		// Ties this Java class to the managed type named in the assembly-qualified string and
		// binds the listed natives to their handlers.
		mono.android.Runtime.register ("Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", InterstitialListenerImplementor.class, __md_methods);
	}
	
	public InterstitialListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only an instance of exactly this class triggers activation here; a subclass instance
		// skips it. Activate receives no constructor arguments, which matches this parameterless
		// constructor.
		if (getClass () == InterstitialListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonic.Mediationsdk.Sdk.IInterstitialListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	/**
	 * This and every other callback below adds no logic of its own: no null checks, no state and
	 * no ordering between calls.
	 */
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
	
	
	public void onInterstitialAvailability (boolean p0)
	{
		// Both true and false are forwarded as given.
		n_onInterstitialAvailability (p0);
	}
	
	private native void n_onInterstitialAvailability (boolean p0);
	
	
	public void onInterstitialInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		// A null error is passed through unchanged; any handling of it is left to the managed
		// handler.
		n_onInterstitialInitFail (p0);
	}
	
	private native void n_onInterstitialInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	
	public void onInterstitialInitSuccess ()
	{
		n_onInterstitialInitSuccess ();
	}
	
	private native void n_onInterstitialInitSuccess ();
	
	
	public void onInterstitialShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		n_onInterstitialShowFail (p0);
	}
	
	private native void n_onInterstitialShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	
	public void onInterstitialShowSuccess ()
	{
		n_onInterstitialShowSuccess ();
	}
	
	private native void n_onInterstitialShowSuccess ();
	
	/**
	 * Created lazily on first add. Adding the same object twice stores it twice, and clear removes
	 * every copy.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Empties the list without discarding it, and does nothing if monodroidAddReference was
		// never called.
		if (refList != null)
			refList.clear ();
	}
}
