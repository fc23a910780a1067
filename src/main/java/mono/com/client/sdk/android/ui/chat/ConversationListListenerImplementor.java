/*
 * Carries conversation-list events into managed code through native methods: a selected thread
 * with an int argument, deletions, updates and a request to create a message. The static block
 * registers the native methods at class load, and the constructor ties each Java instance to its
 * managed peer. The reference list keeps objects for the managed side reachable from Java.
 */
package mono.com.client.sdk.android.ui.chat;

public class ConversationListListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.ui.chat.ConversationListListener
{
/** @hide */
	static final String __md_methods;
	static {
		// Each of the four entries matches one native method below, and the "I" in the
		// conversationSelected signature is its int parameter.
		__md_methods = 
			"n_conversationSelected:(Lcom/client/sdk/android/core/message/ConversationThread;I)V:GetConversationSelected_Lcom_client_sdk_android_core_message_ConversationThread_IHandler:Com.Client.Sdk.Android.UI.Chat.IConversationListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_conversationsDeleted:()V:GetConversationsDeletedHandler:Com.Client.Sdk.Android.UI.Chat.IConversationListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_conversationsUpdated:()V:GetConversationsUpdatedHandler:Com.Client.Sdk.Android.UI.Chat.IConversationListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_createMessage:()V:GetCreateMessageHandler:Com.Client.Sdk.Android.UI.Chat.IConversationListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Chat.IConversationListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ConversationListListenerImplementor.class, __md_methods);
	}
	
	
	public ConversationListListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Matching the exact class means a subclass does not trigger activation under this type's
		// name.
		if (getClass () == ConversationListListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Chat.IConversationListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void conversationSelected (com.client.sdk.android.core.message.ConversationThread p0, int p1)
	{
		// Both the thread and the int pass through unchecked, so null or out-of-range values reach
		// the managed handler as they are.
		n_conversationSelected (p0, p1);
	}
	
	private native void n_conversationSelected (com.client.sdk.android.core.message.ConversationThread p0, int p1);
	

	public void conversationsDeleted ()
	{
		n_conversationsDeleted ();
	}
	
	private native void n_conversationsDeleted ();
	

	public void conversationsUpdated ()
	{
		n_conversationsUpdated ();
	}
	
	private native void n_conversationsUpdated ();
	

	public void createMessage ()
	{
		n_createMessage ();
	}
	
	private native void n_createMessage ();
	
	/**
	 * Created lazily on the first add, and cleared without being reallocated.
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
