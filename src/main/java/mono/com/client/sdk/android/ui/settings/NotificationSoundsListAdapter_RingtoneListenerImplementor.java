/*
 * Bridges the Java ringtone-selection callback to a managed implementation on the Mono runtime.
 * The static initializer registers this class with the runtime, and the constructor ties each new
 * instance to its managed counterpart. ringtoneSelected then hands its Uri and name to a native
 * method that this registration binds.
 */
package mono.com.client.sdk.android.ui.settings;

public class NotificationSoundsListAdapter_RingtoneListenerImplementor
        implements
        mono.android.IGCUserPeer,
        com.client.sdk.android.ui.settings.NotificationSoundsListAdapter.RingtoneListener
{
    /**
     * Holds one newline-terminated entry per native method, as name:JNI signature:handler
     * getter:invoker type; here (Landroid/net/Uri;Ljava/lang/String;)V means a Uri and a String in
     * and void out.
     */
    static final String __md_methods;
    static {
        __md_methods =
                "n_ringtoneSelected:(Landroid/net/Uri;Ljava/lang/String;)V:GetRingtoneSelected_Landroid_net_Uri_Ljava_lang_String_Handler:Com.Client.Sdk.Android.UI.Settings.NotificationSoundsListAdapter/IRingtoneListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "";
        mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Settings.NotificationSoundsListAdapter+IRingtoneListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", NotificationSoundsListAdapter_RingtoneListenerImplementor.class, __md_methods);
    }


    public NotificationSoundsListAdapter_RingtoneListenerImplementor () throws java.lang.Throwable
    {
        super ();
        // Only an exact instance of this class triggers activation here; a subclass skips this
        // call.
        if (getClass () == NotificationSoundsListAdapter_RingtoneListenerImplementor.class)
            mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Settings.NotificationSoundsListAdapter+IRingtoneListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
    }


    public void ringtoneSelected (android.net.Uri uri, java.lang.String name)
    {
        n_ringtoneSelected (uri, name);
    }

    private native void n_ringtoneSelected (android.net.Uri uri, java.lang.String name);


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
