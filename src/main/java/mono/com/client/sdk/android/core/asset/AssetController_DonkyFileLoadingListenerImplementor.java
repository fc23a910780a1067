package mono.com.client.sdk.android.core.asset;

public class AssetController_DonkyFileLoadingListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.core.asset.AssetController.DonkyFileLoadingListener
{
	static final String __md_methods;
	static {
		// There is one entry for each native method declared below; each pairs the Java name and
		// JNI signature with the managed handler getter that binds it.
		__md_methods = 
			"n_onLoadingComplete:(Lcom/client/sdk/android/core/asset/Asset;)V:GetOnLoadingComplete_Lcom_client_sdk_android_core_asset_Asset_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyFileLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_onLoadingFailed:(Lcom/client/sdk/android/core/asset/Asset;)V:GetOnLoadingFailed_Lcom_client_sdk_android_core_asset_Asset_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyFileLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_onLoadingReset:(Lcom/client/sdk/android/core/asset/Asset;)V:GetOnLoadingReset_Lcom_client_sdk_android_core_asset_Asset_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyFileLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_onLoadingStarted:(Lcom/client/sdk/android/core/asset/Asset;)V:GetOnLoadingStarted_Lcom_client_sdk_android_core_asset_Asset_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyFileLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.Core.Asset.AssetController+IDonkyFileLoadingListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", AssetController_DonkyFileLoadingListenerImplementor.class, __md_methods);
	}


	public AssetController_DonkyFileLoadingListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Because of the exact-class test, only a direct instance activates the managed peer here,
		// with an empty signature and no arguments to match this no-argument constructor; a
		// subclass skips this call.
		if (getClass () == AssetController_DonkyFileLoadingListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.Core.Asset.AssetController+IDonkyFileLoadingListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * All four callbacks have the same shape: the Asset goes straight to its native counterpart,
	 * null included, and no state is checked or kept in Java.
	 */
	public void onLoadingComplete (com.client.sdk.android.core.asset.Asset p0)
	{
		n_onLoadingComplete (p0);
	}

	private native void n_onLoadingComplete (com.client.sdk.android.core.asset.Asset p0);


	public void onLoadingFailed (com.client.sdk.android.core.asset.Asset p0)
	{
		n_onLoadingFailed (p0);
	}

	private native void n_onLoadingFailed (com.client.sdk.android.core.asset.Asset p0);


	public void onLoadingReset (com.client.sdk.android.core.asset.Asset p0)
	{
		n_onLoadingReset (p0);
	}

	private native void n_onLoadingReset (com.client.sdk.android.core.asset.Asset p0);


	public void onLoadingStarted (com.client.sdk.android.core.asset.Asset p0)
	{
		n_onLoadingStarted (p0);
	}

	private native void n_onLoadingStarted (com.client.sdk.android.core.asset.Asset p0);

	java.util.ArrayList refList;
	/**
	 * The list is created lazily, so a peer that never receives a reference allocates none;
	 * duplicates are kept, since ArrayList.add does not check for them.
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
