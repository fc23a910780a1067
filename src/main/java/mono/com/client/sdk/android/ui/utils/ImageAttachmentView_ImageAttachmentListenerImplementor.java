/*
 * Relays image-attachment events from the Java view to a managed listener: a file to show, a
 * removal, an upload success and an upload failure. The static initializer registers the four
 * native entry points, and the constructor activates the managed side. Each public method passes
 * its arguments unchanged to its native twin, so the view and any exception given to uploadError
 * arrive exactly as received.
 */
package mono.com.client.sdk.android.ui.utils;

public class ImageAttachmentView_ImageAttachmentListenerImplementor
        implements
        mono.android.IGCUserPeer,
        com.client.sdk.android.ui.utils.ImageAttachmentView.ImageAttachmentListener
{
    static final String __md_methods;
    static {
        // Four entries, in the same order as the native methods below; the uploadError signature
        // records an ImageAttachmentView and an Exception in and void out, and each signature has
        // to match its native declaration for the binding to resolve.
        __md_methods =
                "n_loadView:(Ljava/io/File;)V:GetLoadView_Ljava_io_File_Handler:Com.Client.Sdk.Android.UI.Utils.ImageAttachmentView/IImageAttachmentListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "n_remove:(Lcom/client/sdk/android/ui/utils/ImageAttachmentView;)V:GetRemove_Lcom_client_sdk_android_ui_utils_ImageAttachmentView_Handler:Com.Client.Sdk.Android.UI.Utils.ImageAttachmentView/IImageAttachmentListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "n_uploadError:(Lcom/client/sdk/android/ui/utils/ImageAttachmentView;Ljava/lang/Exception;)V:GetUploadError_Lcom_client_sdk_android_ui_utils_ImageAttachmentView_Ljava_lang_Exception_Handler:Com.Client.Sdk.Android.UI.Utils.ImageAttachmentView/IImageAttachmentListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "n_uploaded:(Lcom/client/sdk/android/ui/utils/ImageAttachmentView;)V:GetUploaded_Lcom_client_sdk_android_ui_utils_ImageAttachmentView_Handler:Com.Client.Sdk.Android.UI.Utils.ImageAttachmentView/IImageAttachmentListenerInvoker, DonkyUILibrary.JavaBinding\n" +
                        "";
        // The first argument names the managed type and assembly that back this class; because
        // this runs in the static initializer, it always happens before any native call.
        mono.android.Runtime.register ("Com.Client.Sdk.Android.UI.Utils.ImageAttachmentView+IImageAttachmentListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ImageAttachmentView_ImageAttachmentListenerImplementor.class, __md_methods);
    }


    public ImageAttachmentView_ImageAttachmentListenerImplementor () throws java.lang.Throwable
    {
        super ();
        // A subclass falls through without activation; an exact instance is linked using an empty
        // signature string and an empty argument array.
        if (getClass () == ImageAttachmentView_ImageAttachmentListenerImplementor.class)
            mono.android.TypeManager.Activate ("Com.Client.Sdk.Android.UI.Utils.ImageAttachmentView+IImageAttachmentListenerImplementor, DonkyUILibrary.JavaBinding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
    }


    /**
     * Forwards the file as given, null included, with no checks on this side.
     */
    public void loadView (java.io.File file)
    {
        n_loadView (file);
    }

    private native void n_loadView (java.io.File file);


    public void remove (com.client.sdk.android.ui.utils.ImageAttachmentView view)
    {
        n_remove (view);
    }

    private native void n_remove (com.client.sdk.android.ui.utils.ImageAttachmentView view);


    public void uploadError (com.client.sdk.android.ui.utils.ImageAttachmentView view, java.lang.Exception exception)
    {
        n_uploadError (view, exception);
    }

    private native void n_uploadError (com.client.sdk.android.ui.utils.ImageAttachmentView view, java.lang.Exception exception);


    public void uploaded (com.client.sdk.android.ui.utils.ImageAttachmentView view)
    {
        n_uploaded (view);
    }

    private native void n_uploaded (com.client.sdk.android.ui.utils.ImageAttachmentView view);


    java.util.ArrayList refList;
    /**
     * Creates refList on the first call, then appends; entries are never removed one by one, only
     * cleared together.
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
