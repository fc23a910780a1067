package mono.com.client.sdk.android.internal.utils;

public class DonkyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.internal.utils.DonkyListener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.Internal.Utils.IDonkyListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", DonkyListenerImplementor.class, __md_methods);
	}


	public DonkyListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == DonkyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.Internal.Utils.IDonkyListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}

	java.util.ArrayList refList;
	/**
	 * A null refList means nothing was ever added; the first call creates it.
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
