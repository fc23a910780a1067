/*
 * Connects the logging listener interface to a managed Mono type. The static block registers the
 * single native method at class initialization, so this happens before any constructor or callback
 * runs. The constructor then activates the managed peer, and onLog hands its three arguments
 * unchanged to that peer through n_onLog.
 */
package mono.com.supersonic.mediationsdk.logger;

import com.supersonic.mediationsdk.logger.LogListener;

import mono.android.IGCUserPeer;

public class LogListenerImplementor
	extends java.lang.Object
	implements
		IGCUserPeer,
		LogListener
{
	
	static final String __md_methods;
	static {
		// Each entry has the form native name, JNI signature, handler getter and invoker type.
		// Here the signature takes a tag, a String and an int and returns void, and it must match
		// the n_onLog declaration exactly.
		__md_methods = 
			"n_onLog:(Lcom/supersonic/mediationsdk/logger/SupersonicLogger$SupersonicTag;Ljava/lang/String;I)V:GetOnLog_Lcom_supersonic_mediationsdk_logger_SupersonicLogger_SupersonicTag_Ljava_lang_String_IHandler:Com.Supersonic.Mediationsdk.Logger.ILogListenerInvoker, Supersonic.Droid.Binding\n" +
			"";
		mono.android.Runtime.register ("Com.Supersonic.Mediationsdk.Logger.ILogListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", LogListenerImplementor.class, __md_methods);
	}
	
	public LogListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Activation only runs when the object is exactly this class, so an instance of a subclass
		// skips it.
		if (getClass () == LogListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Supersonic.Mediationsdk.Logger.ILogListenerImplementor, Supersonic.Droid.Binding, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onLog (com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag p0, java.lang.String p1, int p2)
	{
		n_onLog (p0, p1, p2);
	}
	
	private native void n_onLog (com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag p0, java.lang.String p1, int p2);
	
	/**
	 * Holds strong Java references that the runtime adds for this peer, so those objects stay
	 * reachable until the references are cleared.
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
		// clear empties the list but keeps the list object, and it does nothing if no reference
		// was ever added.
		if (refList != null)
			refList.clear ();
	}
}
