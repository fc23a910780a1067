package mono.com.client.sdk.android.core.common;

public class OnErrorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.core.common.OnErrorListener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onError:(Lcom/client/sdk/android/core/common/OnError;)V:GetOnError_Lcom_client_sdk_android_core_common_OnError_Handler:Com.Client.Sdk.Android.Core.Common.IOnErrorListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.Core.Common.IOnErrorListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", OnErrorListenerImplementor.class, __md_methods);
	}


	public OnErrorListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// The exact-class comparison skips this for subclasses; only a direct instance triggers
		// activation, with no constructor arguments.
		if (getClass () == OnErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.Core.Common.IOnErrorListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onError (com.client.sdk.android.core.common.OnError p0)
	{
		n_onError (p0);
	}

	private native void n_onError (com.client.sdk.android.core.common.OnError p0);

	java.util.ArrayList refList;
	/**
	 * Holds each added object in refList so it stays reachable from this peer until
	 * monodroidClearReferences empties the list.
	 */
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
