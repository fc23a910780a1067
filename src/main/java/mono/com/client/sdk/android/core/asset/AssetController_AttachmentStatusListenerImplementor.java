/*
 * Lets managed code act as a Java attachment-status listener. The static block registers this
 * class and its one native method with the Mono runtime, and the constructor activates the managed
 * counterpart. Each status callback from Java then goes straight to that native method. Objects
 * handed to monodroidAddReference stay reachable through refList until monodroidClearReferences
 * runs.
 */
package mono.com.client.sdk.android.core.asset;

public class AssetController_AttachmentStatusListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.core.asset.AssetController.AttachmentStatusListener
{
	/**
	 * Each newline-terminated entry holds, separated by colons, the native method name, its JNI
	 * signature, the handler getter and the invoker type; the trailing empty string adds nothing.
	 */
	static final String __md_methods;
	static {
		__md_methods = 
			"n_attachmentStatusChanged:(Lcom/client/sdk/android/internal/AssetControllerInternal$Status;)V:GetAttachmentStatusChanged_Lcom_client_sdk_android_internal_AssetControllerInternal_Status_Handler:Com.Client.Sdk.Android.Core.Asset.AssetController/IAttachmentStatusListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.Core.Asset.AssetController+IAttachmentStatusListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", AssetController_AttachmentStatusListenerImplementor.class, __md_methods);
	}


	public AssetController_AttachmentStatusListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == AssetController_AttachmentStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.Core.Asset.AssetController+IAttachmentStatusListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void attachmentStatusChanged (com.client.sdk.android.internal.AssetControllerInternal.Status p0)
	{
		// The status is forwarded unchanged, null included, so any checking happens on the managed
		// side.
		n_attachmentStatusChanged (p0);
	}

	private native void n_attachmentStatusChanged (com.client.sdk.android.internal.AssetControllerInternal.Status p0);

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
