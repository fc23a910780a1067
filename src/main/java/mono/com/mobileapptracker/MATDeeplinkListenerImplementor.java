/*
 * Delivers deeplink outcomes from the tracking library's listener interface to managed code.
 * didReceiveDeeplink carries the deeplink string, and didFailDeeplink carries a failure message,
 * each through its own native method. Registration in the static initializer binds both natives
 * before any instance is built, and the constructor links each exact instance to its managed peer.
 */
package mono.com.mobileapptracker;

public class MATDeeplinkListenerImplementor
        implements
        mono.android.IGCUserPeer,
        com.mobileapptracker.MATDeeplinkListener
{
    static final String __md_methods;
    static {
        // Two entries, each taking a String and returning void, matching the two native
        // declarations below.
        __md_methods =
                "n_didFailDeeplink:(Ljava/lang/String;)V:GetDidFailDeeplink_Ljava_lang_String_Handler:MobileAppTracking.IMATDeeplinkListenerInvoker, MobileAppTracking.Xamarin.Android\n" +
                        "n_didReceiveDeeplink:(Ljava/lang/String;)V:GetDidReceiveDeeplink_Ljava_lang_String_Handler:MobileAppTracking.IMATDeeplinkListenerInvoker, MobileAppTracking.Xamarin.Android\n" +
                        "";
        mono.android.Runtime.register ("MobileAppTracking.IMATDeeplinkListenerImplementor, MobileAppTracking.Xamarin.Android, Version=4.0.0.0, Culture=neutral, PublicKeyToken=null", MATDeeplinkListenerImplementor.class, __md_methods);
    }


    public MATDeeplinkListenerImplementor () throws java.lang.Throwable
    {
        super ();
        if (getClass () == MATDeeplinkListenerImplementor.class)
            mono.android.TypeManager.Activate ("MobileAppTracking.IMATDeeplinkListenerImplementor, MobileAppTracking.Xamarin.Android, Version=4.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
    }


    public void didFailDeeplink (java.lang.String message)
    {
        n_didFailDeeplink (message);
    }

    private native void n_didFailDeeplink (java.lang.String message);


    public void didReceiveDeeplink (java.lang.String deeplink)
    {
        n_didReceiveDeeplink (deeplink);
    }

    private native void n_didReceiveDeeplink (java.lang.String deeplink);


    java.util.ArrayList refList;
    /**
     * Objects added here stay tied to this peer until monodroidClearReferences empties the list.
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
