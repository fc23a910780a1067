/*
 * Java-side peer that hands each ad listener callback (click, load, load failure, shown) straight
 * to a matching native method implemented by a managed Mono type. The static block registers the
 * native method table once, when the class loads, so the natives are bound before any callback
 * arrives. The constructor then activates the managed counterpart, and refList keeps added objects
 * strongly reachable until cleared.
 */
package mono.com.tune.crosspromo;

public class TuneAdListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.tune.crosspromo.TuneAdListener
{
/** @hide */
	static final String __md_methods;
	static {
		// Each newline-separated entry is colon-separated: native method name, JNI signature,
		// managed handler getter, then managed invoker type.
		__md_methods = 
			"n_onAdClick:(Lcom/tune/crosspromo/TuneAd;)V:GetOnAdClick_Lcom_tune_crosspromo_TuneAd_Handler:Com.Tune.Crosspromo.ITuneAdListenerInvoker, MobileAppTracking.Xamarin.Android\n" +
			"n_onAdLoad:(Lcom/tune/crosspromo/TuneAd;)V:GetOnAdLoad_Lcom_tune_crosspromo_TuneAd_Handler:Com.Tune.Crosspromo.ITuneAdListenerInvoker, MobileAppTracking.Xamarin.Android\n" +
			"n_onAdLoadFailed:(Lcom/tune/crosspromo/TuneAd;Ljava/lang/String;)V:GetOnAdLoadFailed_Lcom_tune_crosspromo_TuneAd_Ljava_lang_String_Handler:Com.Tune.Crosspromo.ITuneAdListenerInvoker, MobileAppTracking.Xamarin.Android\n" +
			"n_onAdShown:(Lcom/tune/crosspromo/TuneAd;)V:GetOnAdShown_Lcom_tune_crosspromo_TuneAd_Handler:Com.Tune.Crosspromo.ITuneAdListenerInvoker, MobileAppTracking.Xamarin.Android\n" +
			"";
		mono.android.Runtime.register ("Com.Tune.Crosspromo.ITuneAdListenerImplementor, MobileAppTracking.Xamarin.Android, Version=4.0.0.0, Culture=neutral, PublicKeyToken=null", TuneAdListenerImplementor.class, __md_methods);
	}
	
	
	public TuneAdListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// The exact-class check skips activation for subclasses, so a managed peer is created here
		// only for a plain TuneAdListenerImplementor.
		if (getClass () == TuneAdListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Tune.Crosspromo.ITuneAdListenerImplementor, MobileAppTracking.Xamarin.Android, Version=4.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	

	public void onAdClick (com.tune.crosspromo.TuneAd p0)
	{
		n_onAdClick (p0);
	}
	
	private native void n_onAdClick (com.tune.crosspromo.TuneAd p0);


	public void onAdLoad (com.tune.crosspromo.TuneAd p0)
	{
		n_onAdLoad (p0);
	}
	
	private native void n_onAdLoad (com.tune.crosspromo.TuneAd p0);


	public void onAdLoadFailed (com.tune.crosspromo.TuneAd p0, java.lang.String p1)
	{
		// The failure message p1 is passed through unchanged, null included.
		n_onAdLoadFailed (p0, p1);
	}
	
	private native void n_onAdLoadFailed (com.tune.crosspromo.TuneAd p0, java.lang.String p1);


	public void onAdShown (com.tune.crosspromo.TuneAd p0)
	{
		n_onAdShown (p0);
	}
	
	private native void n_onAdShown (com.tune.crosspromo.TuneAd p0);

	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so peers that never receive references carry none; clearing
		// keeps it for reuse.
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
