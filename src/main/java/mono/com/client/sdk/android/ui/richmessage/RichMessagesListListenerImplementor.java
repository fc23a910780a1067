/*
 * Carries rich-message list events into managed code: forwarding or selecting a message together
 * with an int argument, and deletion of messages. The native methods behind these calls are
 * registered in the static block when the class loads. The constructor then connects each Java
 * instance to its managed peer. The reference list keeps objects from the managed side reachable
 * from Java.
 */
package mono.com.client.sdk.android.ui.richmessage;

public class RichMessagesListListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.ui.richmessage.RichMessagesListListener
{
/** @hide */
	static final String __md_methods;
	static {
		// The three entries match the three native methods below, and the first two share the
		// (RichMessage, int) signature.
		__md_methods = 
			"n_forwardRichMessage:(Lcom/client/sdk/android/core/richmessage/RichMessage;I)V:GetForwardRichMessage_Lcom_client_sdk_android_core_richmessage_RichMessage_IHandler:Com.Client.Sdk.Android.UI.Richmessage.IRichMessagesListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_richMessageSelected:(Lcom/client/sdk/android/core/richmessage/RichMessage;I)V:GetRichMessageSelected_Lcom_client_sdk_android_core_richmessage_RichMessage_IHandler:Com.Client.Sdk.Android.UI.Richmessage.IRichMessagesListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_richMessagesDeleted:()V:GetRichMessagesDeletedHandler:Com.Client.Sdk.Android.UI.Richmessage.IRichMessagesListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Richmessage.IRichMessagesListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RichMessagesListListenerImplementor.class, __md_methods);
	}
	
	
	public RichMessagesListListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Only a direct instance of this class activates the peer, so a subclass is not activated
		// under this type's name.
		if (getClass () == RichMessagesListListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Richmessage.IRichMessagesListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void forwardRichMessage (com.client.sdk.android.core.richmessage.RichMessage p0, int p1)
	{
		// The message and int pass through unchecked, so any validation has to happen in the
		// managed handler.
		n_forwardRichMessage (p0, p1);
	}
	
	private native void n_forwardRichMessage (com.client.sdk.android.core.richmessage.RichMessage p0, int p1);
	

	public void richMessageSelected (com.client.sdk.android.core.richmessage.RichMessage p0, int p1)
	{
		n_richMessageSelected (p0, p1);
	}
	
	private native void n_richMessageSelected (com.client.sdk.android.core.richmessage.RichMessage p0, int p1);
	

	public void richMessagesDeleted ()
	{
		// No arguments are passed, so the handler learns only that a deletion happened, not which
		// messages were removed.
		n_richMessagesDeleted ();
	}
	
	private native void n_richMessagesDeleted ();
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is allocated on the first add and then reused.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Nothing happens if no reference was ever added, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
