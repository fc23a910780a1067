/*
 * Connects the offerwall listener interface to a managed Mono type. The static block registers
 * seven natives at class initialization, and the constructor then activates the managed peer. Each
 * callback passes its arguments unchanged to a native method that the runtime routes to a managed
 * handler. Six of the callbacks return nothing. onOfferwallAdCredited is the only one whose result
 * comes back from managed code to the Java caller.
 */
package mono.com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.sdk.OfferwallListener;

import mono.android.IGCUserPeer;

public class OfferwallListenerImplementor
	extends java.lang.Object
	implements
		IGCUserPeer,
		OfferwallListener
{
	
	static final String __md_methods;
	static {
		// Entries follow the form name:JNI signature:handler getter:invoker type. The signature
		// (IIZ)Z on n_onOfferwallAdCredited reads as two ints and a boolean in, with a boolean
		// out; every other entry here ends in V. A signature changed in Java must be changed here
		// to match.
		__md_methods = 
			"n_onGetOfferwallCreditsFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnGetOfferwallCreditsFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOfferwallAdCredited:(IIZ)Z:GetOnOfferwallAdCredited_IIZHandler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOfferwallClosed:()V:GetOnOfferwallClosedHandler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOfferwallInitFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnOfferwallInitFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOfferwallInitSuccess:()V:GetOnOfferwallInitSuccessHandler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOfferwallOpened:()V:GetOnOfferwallOpenedHandler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOfferwallShowFail:(Lcom/supersonic/mediationsdk/logger/SupersonicError;)V:GetOnOfferwallShowFail_Lcom_supersonic_mediationsdk_logger_SupersonicError_Handler:Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		// Runs once, when the class is initialized, before any constructor. It binds the listed
		// natives to handlers of the named managed type.
		mono.android.Runtime.register ("Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OfferwallListenerImplementor.class, __md_methods);
	}
	
	public OfferwallListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// A subclass instance skips this call, so activation here happens only for an exact
		// instance of this class, with no constructor arguments.
		if (getClass () == OfferwallListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonic.Mediationsdk.Sdk.IOfferwallListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	/**
	 * The error argument, null included, reaches the managed handler unchanged.
	 */
	public void onGetOfferwallCreditsFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		n_onGetOfferwallCreditsFail (p0);
	}
	
	private native void n_onGetOfferwallCreditsFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	
	public boolean onOfferwallAdCredited (int p0, int p1, boolean p2)
	{
		// Whatever boolean the managed handler returns is passed straight back to the caller;
		// nothing is computed or defaulted on the Java side.
		return n_onOfferwallAdCredited (p0, p1, p2);
	}
	
	private native boolean n_onOfferwallAdCredited (int p0, int p1, boolean p2);
	
	
	public void onOfferwallClosed ()
	{
		n_onOfferwallClosed ();
	}
	
	private native void n_onOfferwallClosed ();
	
	
	public void onOfferwallInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		n_onOfferwallInitFail (p0);
	}
	
	private native void n_onOfferwallInitFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	
	public void onOfferwallInitSuccess ()
	{
		n_onOfferwallInitSuccess ();
	}
	
	private native void n_onOfferwallInitSuccess ();
	
	
	public void onOfferwallOpened ()
	{
		n_onOfferwallOpened ();
	}
	
	private native void n_onOfferwallOpened ();
	
	
	public void onOfferwallShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0)
	{
		n_onOfferwallShowFail (p0);
	}
	
	private native void n_onOfferwallShowFail (com.supersonic.mediationsdk.logger.SupersonicError p0);
	
	/**
	 * Keeps strong references that the runtime adds, so those objects stay reachable for the peer.
	 * The list exists only after the first add.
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
		// The null check makes clearing before any add a no-op, and clearing keeps the empty list
		// for later adds.
		if (refList != null)
			refList.clear ();
	}
}
