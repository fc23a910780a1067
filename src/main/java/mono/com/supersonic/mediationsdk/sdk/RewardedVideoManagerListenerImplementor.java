/*
 * Connects the rewarded video manager listener interface to a managed Mono type. Its nine
 * callbacks have the same names as those of the rewarded video listener, but every one carries an
 * AbstractAdapter as its last parameter. The differing JNI signatures are what keep the two sets
 * of registrations apart. The static block registers the natives at class initialization, and the
 * constructor activates the managed peer. Each callback then forwards all of its arguments, in
 * order, to a native method that the runtime dispatches to the listed managed handler.
 */
package mono.com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;

import mono.android.IGCUserPeer;

public class RewardedVideoManagerListenerImplementor
	extends java.lang.Object
	implements
		IGCUserPeer,
		RewardedVideoManagerListener
{
	
	static final String __md_methods;
	static {
		// Entries read name:JNI signature:handler getter:invoker type. For example,
		// (ZLcom/supersonic/mediationsdk/AbstractAdapter;)V means a boolean followed by an
		// AbstractAdapter, returning void. For the two-argument callbacks, the handler getter
		// names include EventArgs, while the one-argument ones do not. The order of parameters in
		// each signature must match the native declaration.
		__md_methods = 
			"n_onRewardedVideoAdClosed:(Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnRewardedVideoAdClosed_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoAdOpened:(Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnRewardedVideoAdOpened_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoAdRewarded:(Lcom/supersonic/mediationsdk/model/Placement;Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnRewardedVideoAdRewardedEventArgs_Lcom_supersonic_mediationsdk_model_Placement_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoInitFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnRewardedVideoInitFailEventArgs_Lcom_supersonic_mediationsdk_logger_SupersonicError_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoInitSuccess:(Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnRewardedVideoInitSuccess_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onRewardedVideoShowFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnRewardedVideoShowFailEventArgs_Lcom_supersonic_mediationsdk_logger_SupersonicError_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoAvailabilityChanged:(ZLcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnVideoAvailabilityChangedEventArgs_ZLcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoEnd:(Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnVideoEnd_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onVideoStart:(Lcom/supersonic/mediationsdk/AbstractAdapter;)V:GetOnVideoStart_Lcom_supersonic_mediationsdk_AbstractAdapter_Handler:Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		// Binds the nine listed natives to handlers of the named managed type. This runs once per
		// class load, before any instance is constructed.
		mono.android.Runtime.register ("Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RewardedVideoManagerListenerImplementor.class, __md_methods);
	}
	
	public RewardedVideoManagerListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Activation is limited to exact instances of this class; a subclass instance skips it. No
		// constructor arguments are supplied, which matches this parameterless constructor.
		if (getClass () == RewardedVideoManagerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonic.Mediationsdk.Sdk.IRewardedVideoManagerListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	/**
	 * Passes the adapter through unchanged, null included, with no check here.
	 */
	public void onRewardedVideoAdClosed (com.supersonic.mediationsdk.AbstractAdapter p0)
	{
		n_onRewardedVideoAdClosed (p0);
	}
	
	private native void n_onRewardedVideoAdClosed (com.supersonic.mediationsdk.AbstractAdapter p0);
	
	
	public void onRewardedVideoAdOpened (com.supersonic.mediationsdk.AbstractAdapter p0)
	{
		n_onRewardedVideoAdOpened (p0);
	}
	
	private native void n_onRewardedVideoAdOpened (com.supersonic.mediationsdk.AbstractAdapter p0);
	
	
	/**
	 * The Placement comes first and the adapter second, matching the native signature; swapping
	 * the order here would break that match.
	 */
	public void onRewardedVideoAdRewarded (com.supersonic.mediationsdk.model.Placement p0, com.supersonic.mediationsdk.AbstractAdapter p1)
	{
		n_onRewardedVideoAdRewarded (p0, p1);
	}
	
	private native void n_onRewardedVideoAdRewarded (com.supersonic.mediationsdk.model.Placement p0, com.supersonic.mediationsdk.AbstractAdapter p1);
	
	
	/**
	 * The error precedes the adapter, the same order used by n_onRewardedVideoShowFail.
	 */
	public void onRewardedVideoInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0, com.supersonic.mediationsdk.AbstractAdapter p1)
	{
		n_onRewardedVideoInitFail (p0, p1);
	}
	
	private native void n_onRewardedVideoInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0, com.supersonic.mediationsdk.AbstractAdapter p1);
	
	
	public void onRewardedVideoInitSuccess (com.supersonic.mediationsdk.AbstractAdapter p0)
	{
		n_onRewardedVideoInitSuccess (p0);
	}
	
	private native void n_onRewardedVideoInitSuccess (com.supersonic.mediationsdk.AbstractAdapter p0);
	
	
	public void onRewardedVideoShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0, com.supersonic.mediationsdk.AbstractAdapter p1)
	{
		n_onRewardedVideoShowFail (p0, p1);
	}
	
	private native void n_onRewardedVideoShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0, com.supersonic.mediationsdk.AbstractAdapter p1);
	
	
	/**
	 * The boolean comes first and the adapter last, as the registered signature
	 * (ZLcom/supersonic/mediationsdk/AbstractAdapter;)V requires.
	 */
	public void onVideoAvailabilityChanged (boolean p0, com.supersonic.mediationsdk.AbstractAdapter p1)
	{
		n_onVideoAvailabilityChanged (p0, p1);
	}
	
	private native void n_onVideoAvailabilityChanged (boolean p0, com.supersonic.mediationsdk.AbstractAdapter p1);
	
	
	/**
	 * Like n_onVideoStart, this carries only the adapter, and no start-before-end order is
	 * enforced here.
	 */
	public void onVideoEnd (com.supersonic.mediationsdk.AbstractAdapter p0)
	{
		n_onVideoEnd (p0);
	}
	
	private native void n_onVideoEnd (com.supersonic.mediationsdk.AbstractAdapter p0);
	
	
	public void onVideoStart (com.supersonic.mediationsdk.AbstractAdapter p0)
	{
		n_onVideoStart (p0);
	}
	
	private native void n_onVideoStart (com.supersonic.mediationsdk.AbstractAdapter p0);
	
	/**
	 * Strong references added through monodroidAddReference stay reachable until cleared. The list
	 * is created on the first add and keeps duplicates.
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
		// Only the contents are removed, and calling this before any add has no effect.
		if (refList != null)
			refList.clear ();
	}
}
