/*
 * Carries reply-view events from Java into managed code running under the Mono Android runtime,
 * with each public listener method passing its arguments unchanged to a matching native method.
 * The static block registers those native methods when the class loads, before any instance can
 * exist. The constructor then links each new Java object to its managed peer. The reference list
 * holds objects passed in through monodroidAddReference, so Java keeps them reachable for as long
 * as this instance is reachable.
 */
package mono.com.client.sdk.android.ui;

public class ReplyView_ReplyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.ui.ReplyView.ReplyListener
{
/** @hide */
	static final String __md_methods;
	static {
		// Each newline-ended entry names a native method, its JNI signature, the handler getter
		// and the managed invoker type, and the trailing empty string only closes the
		// concatenation. For example, "(Ljava/lang/String;Ljava/util/List;)V" describes a method
		// that takes a String and a List and returns void.
		__md_methods = 
			"n_attachChoose:()V:GetAttachChooseHandler:Com.Client.Sdk.Android.UI.ReplyView/IReplyListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_attachTakePhoto:()V:GetAttachTakePhotoHandler:Com.Client.Sdk.Android.UI.ReplyView/IReplyListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_loadAttachmentView:(Ljava/io/File;)V:GetLoadAttachmentView_Ljava_io_File_Handler:Com.Client.Sdk.Android.UI.ReplyView/IReplyListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_reply:(Ljava/lang/String;Ljava/util/List;)V:GetReply_Ljava_lang_String_Ljava_util_List_Handler:Com.Client.Sdk.Android.UI.ReplyView/IReplyListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"n_replyAndUpload:(Ljava/lang/String;Ljava/util/List;)V:GetReplyAndUpload_Ljava_lang_String_Ljava_util_List_Handler:Com.Client.Sdk.Android.UI.ReplyView/IReplyListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		// Registration binds the entries above to this class's native methods, and without it a
		// call to any n_ method would have nothing to link to.
		mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.ReplyView+IReplyListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ReplyView_ReplyListenerImplementor.class, __md_methods);
	}
	
	
	public ReplyView_ReplyListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Activation runs only when this exact class is constructed, so a subclass constructor
		// does not activate the peer under this type's name.
		if (getClass () == ReplyView_ReplyListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.ReplyView+IReplyListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void attachChoose ()
	{
		n_attachChoose ();
	}
	
	private native void n_attachChoose ();
	

	public void attachTakePhoto ()
	{
		n_attachTakePhoto ();
	}
	
	private native void n_attachTakePhoto ();
	

	public void loadAttachmentView (java.io.File p0)
	{
		n_loadAttachmentView (p0);
	}
	
	private native void n_loadAttachmentView (java.io.File p0);
	

	public void reply (java.lang.String p0, java.util.List p1)
	{
		// The text and list go across unchanged, and the Java side makes no null or emptiness
		// check.
		n_reply (p0, p1);
	}
	
	private native void n_reply (java.lang.String p0, java.util.List p1);
	

	public void replyAndUpload (java.lang.String p0, java.util.List p1)
	{
		n_replyAndUpload (p0, p1);
	}
	
	private native void n_replyAndUpload (java.lang.String p0, java.util.List p1);
	
	/**
	 * Stays null until the first monodroidAddReference call, so an instance that is never given a
	 * reference allocates no list.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept, so an object added twice appears twice until the list is cleared.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Calling this before any add does nothing, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
