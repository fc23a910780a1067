package mono.com.client.sdk.android.core.asset;

public class AssetController_DonkyImageLoadingListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.core.asset.AssetController.DonkyImageLoadingListener
{
	static final String __md_methods;
	static {
		// The Java-side names here are n_onLoadingComplete and its siblings, while the handler
		// getters carry an Image prefix, so the Java method name and the managed handler name
		// differ.
		__md_methods = 
			"n_onLoadingComplete:(Ljava/lang/String;Landroid/view/View;Landroid/graphics/Bitmap;)V:GetOnImageLoadingComplete_Ljava_lang_String_Landroid_view_View_Landroid_graphics_Bitmap_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyImageLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_onLoadingFailed:(Ljava/lang/String;Landroid/view/View;)V:GetOnImageLoadingFailed_Ljava_lang_String_Landroid_view_View_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyImageLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_onLoadingStarted:(Ljava/lang/String;Landroid/view/View;)V:GetOnImageLoadingStarted_Ljava_lang_String_Landroid_view_View_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IDonkyImageLoadingListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.Core.Asset.AssetController+IDonkyImageLoadingListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", AssetController_DonkyImageLoadingListenerImplementor.class, __md_methods);
	}


	public AssetController_DonkyImageLoadingListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == AssetController_DonkyImageLoadingListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.Core.Asset.AssetController+IDonkyImageLoadingListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Arguments pass through in order (String, View, Bitmap) without checks, so a null Bitmap
	 * reaches the managed handler as is.
	 */
	public void onLoadingComplete (java.lang.String p0, android.view.View p1, android.graphics.Bitmap p2)
	{
		n_onLoadingComplete (p0, p1, p2);
	}

	private native void n_onLoadingComplete (java.lang.String p0, android.view.View p1, android.graphics.Bitmap p2);


	public void onLoadingFailed (java.lang.String p0, android.view.View p1)
	{
		n_onLoadingFailed (p0, p1);
	}

	private native void n_onLoadingFailed (java.lang.String p0, android.view.View p1);


	public void onLoadingStarted (java.lang.String p0, android.view.View p1)
	{
		n_onLoadingStarted (p0, p1);
	}

	private native void n_onLoadingStarted (java.lang.String p0, android.view.View p1);

	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it allocated; before the first add, refList is null and
	 * this call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
