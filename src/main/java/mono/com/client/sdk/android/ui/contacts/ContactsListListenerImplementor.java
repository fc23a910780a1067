/*
 * Forwards contact selection to managed code and returns the managed answer: contactSelected
 * passes the contact and a flag to a native method that is registered at class load. This is the
 * only listener in these files whose callback returns a value. The constructor links each instance
 * to its managed peer, and refList holds references for that peer.
 */
package mono.com.client.sdk.android.ui.contacts;

public class ContactsListListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.client.sdk.android.ui.contacts.ContactsListListener
{
/** @hide */
	static final String __md_methods;
	static {
		// The "Z" after the closing parenthesis marks a boolean return, which matches
		// contactSelected.
		__md_methods = 
			"n_contactSelected:(Lcom/client/sdk/android/core/contacts/Contact;Z)Z:GetContactSelected_Lcom_client_sdk_android_core_contacts_Contact_ZHandler:Com.Client.Sdk.Android.UI.Contacts.IContactsListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
			"";
		mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Contacts.IContactsListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ContactsListListenerImplementor.class, __md_methods);
	}
	
	
	public ContactsListListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Activation happens only for an exact instance of this class, not for a subclass.
		if (getClass () == ContactsListListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Contacts.IContactsListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public boolean contactSelected (com.client.sdk.android.core.contacts.Contact p0, boolean p1)
	{
		// The result comes entirely from the managed handler, and the Java side supplies no
		// default value.
		return n_contactSelected (p0, p1);
	}
	
	private native boolean n_contactSelected (com.client.sdk.android.core.contacts.Contact p0, boolean p1);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept until monodroidClearReferences runs.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
