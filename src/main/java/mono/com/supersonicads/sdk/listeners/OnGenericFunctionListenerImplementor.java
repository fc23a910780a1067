/*
 * Bridges OnGenericFunctionListener to managed code by sending its success and failure callbacks
 * to native methods. The static initializer registers those methods with their managed handlers
 * when the class loads. The constructor activates the managed peer, and refList holds the
 * references that the two monodroid methods add and clear.
 */
package mono.com.supersonicads.sdk.listeners;

public class OnGenericFunctionListenerImplementor
	extends Object
	implements
		mono.android.IGCUserPeer,
		com.supersonicads.sdk.listeners.OnGenericFunctionListener
{
/** @hide */
	static final String __md_methods;
	static {
		// onGFFail carries one String (Ljava/lang/String;)V, and onGFSuccess carries nothing ()V.
		__md_methods = 
			"n_onGFFail:(Ljava/lang/String;)V:GetOnGFFail_Ljava_lang_String_Handler:Com.Supersonicads.Sdk.Listeners.IOnGenericFunctionListenerInvoker, Supersonic.Droid.Binding\n" +
			"n_onGFSuccess:()V:GetOnGFSuccessHandler:Com.Supersonicads.Sdk.Listeners.IOnGenericFunctionListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Supersonicads.Sdk.Listeners.IOnGenericFunctionListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnGenericFunctionListenerImplementor.class, __md_methods);
	}


	public OnGenericFunctionListenerImplementor () throws java.lang.Throwable
	{
		// Activation runs only when the runtime class is exactly this one, with an empty
		// constructor signature and no arguments.
		if (getClass () == OnGenericFunctionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonicads.Sdk.Listeners.IOnGenericFunctionListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The String goes to the native handler unchecked, null included.
	 */
	public void onGFFail (java.lang.String p0)
	{
		n_onGFFail (p0);
	}

	private native void n_onGFFail (java.lang.String p0);


	public void onGFSuccess ()
	{
		n_onGFSuccess ();
	}

	private native void n_onGFSuccess ();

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
