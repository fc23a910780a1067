/*
 * Forwards a contacts-list action to managed code: createMessage passes a list and two flags to a
 * native method that is registered when the class loads. The constructor attaches each instance to
 * its managed peer, and refList keeps references for the managed side alive on the Java side.
 */
package mono.com.client.sdk.android.ui.contacts;

public class ContactsListActionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.ui.contacts.ContactsListActionListener
{
/** @hide */
	static final String __md_methods;
	static {
		// The "ZZ" after the List in the signature stands for the two boolean parameters.
		__md_methods = 
			"n_createMessage:(Ljava/util/List;ZZ)V:GetCreateMessage_Ljava_util_List_ZZHandler:Com.Client.Sdk.Android.UI.Contacts.IContactsListActionListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Contacts.IContactsListActionListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ContactsListActionListenerImplementor.class, __md_methods);
	}
	
	
	public ContactsListActionListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == ContactsListActionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Contacts.IContactsListActionListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void createMessage (java.util.List p0, boolean p1, boolean p2)
	{
		// The List is a raw type, so its element types are not checked before it is handed over.
		n_createMessage (p0, p1, p2);
	}
	
	private native void n_createMessage (java.util.List p0, boolean p1, boolean p2);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// The list object is cleared rather than dropped, so later adds reuse it.
		if (refList != null)
			refList.clear ();
	}
}
