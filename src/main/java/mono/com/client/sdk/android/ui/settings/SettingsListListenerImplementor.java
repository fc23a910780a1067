/*
 * Forwards the four settings-list navigation callbacks (notification settings, notification
 * sounds, tags, user profile) to a managed listener. Registration in the static initializer maps
 * each public method to a private native counterpart, and the constructor activates the managed
 * peer. Every callback then invokes its native twin with no arguments. The entries in __md_methods
 * and the native declarations below correspond one to one.
 */
package mono.com.client.sdk.android.ui.settings;

public class SettingsListListenerImplementor
        implements
        mono.android.IGCUserPeer,
        com.client.sdk.android.ui.settings.SettingsListListener
{
    static final String __md_methods;
    static {
        __md_methods =
                "n_showNotificationsSettings:()V:GetShowNotificationsSettingsHandler:Com.Client.Sdk.Android.UI.Settings.ISettingsListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "n_showNotificationsSounds:()V:GetShowNotificationsSoundsHandler:Com.Client.Sdk.Android.UI.Settings.ISettingsListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "n_showTags:()V:GetShowTagsHandler:Com.Client.Sdk.Android.UI.Settings.ISettingsListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "n_showUserProfileSettings:()V:GetShowUserProfileSettingsHandler:Com.Client.Sdk.Android.UI.Settings.ISettingsListListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "";
        // Runs once when the class initializes, so the native methods are bound before any
        // instance exists or any callback can fire.
        mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Settings.ISettingsListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SettingsListListenerImplementor.class, __md_methods);
    }


    public SettingsListListenerImplementor () throws java.lang.Throwable
    {
        super ();
        // Only an exact instance is activated here; a subclass falls through without this call.
        if (getClass () == SettingsListListenerImplementor.class)
            mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Settings.ISettingsListListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
    }


    public void showNotificationsSettings ()
    {
        n_showNotificationsSettings ();
    }

    private native void n_showNotificationsSettings ();


    public void showNotificationsSounds ()
    {
        n_showNotificationsSounds ();
    }

    private native void n_showNotificationsSounds ();


    public void showTags ()
    {
        n_showTags ();
    }

    private native void n_showTags ();


    public void showUserProfileSettings ()
    {
        n_showUserProfileSettings ();
    }

    private native void n_showUserProfileSettings ();


    java.util.ArrayList refList;
    /**
     * Creates the list on first use, then appends; duplicates are kept, and each added object
     * stays strongly reachable for as long as this peer holds it.
     */
    public void monodroidAddReference (java.lang.Object obj)
    {
        if (refList == null)
            refList = new java.util.ArrayList ();
        refList.add (obj);
    }

    /**
     * Empties the list but keeps it allocated, and does nothing if no reference was ever added.
     */
    public void monodroidClearReferences ()
    {
        if (refList != null)
            refList.clear ();
    }
}
