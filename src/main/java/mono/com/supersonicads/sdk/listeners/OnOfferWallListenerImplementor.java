/*
 * Implements OnOfferWallListener by handing every callback to a native method, so all the logic
 * sits in the managed handlers that the static initializer binds when the class loads.
 * onOWAdCredited is the only callback that returns a value, and the managed handler's boolean goes
 * back to the Java caller. Construction activates the managed peer, and refList, shared by the two
 * monodroid methods, keeps objects referenced for the collector bridge.
 */
package mono.com.supersonicads.sdk.listeners;

public class OnOfferWallListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.supersonicads.sdk.listeners.OnOfferWallListener
{
/** @hide */
	static final String __md_methods;
	static {
		// The (IIZ)Z entry describes two ints and a boolean in with a boolean out, and it must
		// match the native declaration of n_onOWAdCredited for binding to succeed. The other
		// entries return void.
		__md_methods = 
			"n_onGetOWCreditsFailed:(Ljava/lang/String;)V:GetOnGetOWCreditsFailed_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOWAdClosed:()V:GetOnOWAdClosedHandler:Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOWAdCredited:(IIZ)Z:GetOnOWAdCredited_IIZHandler:Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOWGeneric:(Ljava/lang/String;Ljava/lang/String;)V:GetOnOWGeneric_Ljava_lang_String_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOWShowFail:(Ljava/lang/String;)V:GetOnOWShowFail_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onOWShowSuccess:()V:GetOnOWShowSuccessHandler:Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnOfferWallListenerImplementor.class, __md_methods);
	}


	public OnOfferWallListenerImplementor () throws java.lang.Throwable
	{
		// Skipped for subclasses, which are expected to activate their own managed type.
		if (getClass () == OnOfferWallListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonicads.Sdk.Listeners.IOnOfferWallListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onGetOWCreditsFailed (java.lang.String p0)
	{
		n_onGetOWCreditsFailed (p0);
	}

	private native void n_onGetOWCreditsFailed (java.lang.String p0);


	public void onOWAdClosed ()
	{
		n_onOWAdClosed ();
	}

	private native void n_onOWAdClosed ();


	/**
	 * The result comes only from the managed handler, and this method neither alters it nor adds a
	 * default.
	 */
	public boolean onOWAdCredited (int p0, int p1, boolean p2)
	{
		return n_onOWAdCredited (p0, p1, p2);
	}

	private native boolean n_onOWAdCredited (int p0, int p1, boolean p2);


	/**
	 * The two Strings are forwarded in their given order.
	 */
	public void onOWGeneric (java.lang.String p0, java.lang.String p1)
	{
		n_onOWGeneric (p0, p1);
	}

	private native void n_onOWGeneric (java.lang.String p0, java.lang.String p1);


	public void onOWShowFail (java.lang.String p0)
	{
		n_onOWShowFail (p0);
	}

	private native void n_onOWShowFail (java.lang.String p0);


	public void onOWShowSuccess ()
	{
		n_onOWShowSuccess ();
	}

	private native void n_onOWShowSuccess ();

	/**
	 * Allocated lazily on the first add, and reused after a clear rather than dropped.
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
		if (refList != null)
			refList.clear ();
	}
}
