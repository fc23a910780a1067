/*
 * Forwards attachment clicks in a message view to managed code: attachmentClicked hands the
 * clicked View directly to a native method that is registered when the class loads. The
 * constructor binds each instance to its managed peer, and refList keeps objects from the managed
 * side reachable from Java.
 */
package mono.com.client.sdk.android.ui.chat;

public class MessageView_AttachmentListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.ui.chat.MessageView.AttachmentListener
{
/** @hide */
	static final String __md_methods;
	static {
		// There is only one entry, so attachmentClicked is the only method the runtime binds for
		// this class.
		__md_methods = 
			"n_attachmentClicked:(Landroid/view/View;)V:GetAttachmentClicked_Landroid_view_View_Handler:Com.Client.Sdk.Android.UI.Chat.MessageView/IAttachmentListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Chat.MessageView+IAttachmentListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", MessageView_AttachmentListenerImplementor.class, __md_methods);
	}
	
	
	public MessageView_AttachmentListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only a direct instance of this class activates the peer, and subclasses skip this step.
		if (getClass () == MessageView_AttachmentListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Chat.MessageView+IAttachmentListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void attachmentClicked (android.view.View p0)
	{
		n_attachmentClicked (p0);
	}
	
	private native void n_attachmentClicked (android.view.View p0);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list grows with each call until monodroidClearReferences empties it.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
