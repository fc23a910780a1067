/*
 * Connects the rewarded video listener interface to a managed Mono type. The static block
 * registers nine natives when the class is initialized, and the constructor activates the managed
 * peer. Each of the nine callbacks forwards its argument, if it has one, unchanged to its native
 * counterpart, which the runtime dispatches to the managed handler listed in __md_methods. Most
 * callbacks take no arguments. The exceptions are the reward callback, which takes a Placement,
 * the failure callbacks, which take an error, and the availability callback, which takes a
 * boolean.
 */
package mono.com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

import mono.android.IGCUserPeer;

public class RewardedVideoListenerImplementor
	extends java.lang.Object
	implements
		IGCUserPeer,
		RewardedVideoListener
{
	
	static final String __md_methods;
	static {
		// Entries read name:JNI signature:handler getter:invoker type. For example,
		// n_onRewardedVideoAdRewarded has (Lcom/supersonic/mediationsdk/model/Placement;)V,
		// meaning one Placement in and void out, and n_onVideoStart has ()V. Every entry must
		// match a native declaration below.
		__md_methods = 
			"n_onRewardedVideoAdClosed:()V:GetOnRewardedVideoAdClosedHandler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoAdOpened:()V:GetOnRewardedVideoAdOpenedHandler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoAdRewarded:(Lcom/supersonic/mediationsdk/model/Placement;)V:GetOnRewardedVideoAdRewarded_Lcom_supersonic_mediationsdk_model_Placement_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoInitFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnRewardedVideoInitFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoInitSuccess:()V:GetOnRewardedVideoInitSuccessHandler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoShowFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnRewardedVideoShowFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoAvailabilityChanged:(Z)V:GetOnVideoAvailabilityChanged_ZHandler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoEnd:()V:GetOnVideoEndHandler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoStart:()V:GetOnVideoStartHandler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		// Must run before any native call, which the static initializer guarantees because it
		// completes before the first instance is constructed.
		mono.android.Runtime.register ("Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RewardedVideoListenerImplementor.class, __md_methods);
	}
	
	public RewardedVideoListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only an exact instance of this class activates the managed peer here; a subclass
		// instance skips this call. No constructor arguments are passed, which matches this
		// parameterless constructor.
		if (getClass () == RewardedVideoListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onRewardedVideoAdClosed ()
	{
		n_onRewardedVideoAdClosed ();
	}
	
	private native void n_onRewardedVideoAdClosed ();
	
	
	public void onRewardedVideoAdOpened ()
	{
		n_onRewardedVideoAdOpened ();
	}
	
	private native void n_onRewardedVideoAdOpened ();
	
	
	/**
	 * The Placement is forwarded as is, null included; this wrapper neither reads nor copies it.
	 */
	public void onRewardedVideoAdRewarded (com.supersonic.mediationsdk.model.Placement p0)
	{
		n_onRewardedVideoAdRewarded (p0);
	}
	
	private native void n_onRewardedVideoAdRewarded (com.supersonic.mediationsdk.model.Placement p0);
	
	
	/**
	 * Init and show failures go to separate handlers with the same error-typed signature, so their
	 * entries differ only by name and handler getter.
	 */
	public void onRewardedVideoInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		n_onRewardedVideoInitFail (p0);
	}
	
	private native void n_onRewardedVideoInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	
	public void onRewardedVideoInitSuccess ()
	{
		n_onRewardedVideoInitSuccess ();
	}
	
	private native void n_onRewardedVideoInitSuccess ();
	
	
	public void onRewardedVideoShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		n_onRewardedVideoShowFail (p0);
	}
	
	private native void n_onRewardedVideoShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	
	public void onVideoAvailabilityChanged (boolean p0)
	{
		// The new availability value is forwarded whether true or false; nothing compares it with
		// an earlier value here.
		n_onVideoAvailabilityChanged (p0);
	}
	
	private native void n_onVideoAvailabilityChanged (boolean p0);
	
	
	/**
	 * Both video start and video end take no arguments and keep no state, so no start-before-end
	 * order is enforced on the Java side.
	 */
	public void onVideoEnd ()
	{
		n_onVideoEnd ();
	}
	
	private native void n_onVideoEnd ();
	
	
	public void onVideoStart ()
	{
		n_onVideoStart ();
	}
	
	private native void n_onVideoStart ();
	
	/**
	 * Holds references added by the runtime so that they stay reachable. It is created lazily, and
	 * duplicates are kept.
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
		// Clears the contents only; the list object is kept, and before any add this does nothing.
		if (refList != null)
			refList.clear ();
	}
}
