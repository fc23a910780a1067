/*
 * Holds four counts: rich messages and unread rich messages, and chat messages and unread chat
 * messages. They are set once in the constructor and exposed through getters only.
 */
package com.client.sdk.android.core.common;

public class MessageCounts
{
	//-- Fields...
	
	private long richMessageCount;
	private long unreadRichMessageCount;
	private long chatMessageCount;
	private long unreadChatMessageCount;
	

	//-- Methods...
	
	public MessageCounts(long richMessageCount, long unreadRichMessageCount, long chatMessageCount, long unreadChatMessageCount)
	{
		// Values are stored as given with no check, so a negative count, or an unread count larger
		// than its total, passes through unchanged.
		this.richMessageCount = richMessageCount;
		this.unreadRichMessageCount = unreadRichMessageCount;
		this.chatMessageCount = chatMessageCount;
		this.unreadChatMessageCount = unreadChatMessageCount;
	}

	public long getRichMessageCount()
	{
		return richMessageCount;
	}

	public long getUnreadRichMessageCount()
	{
		return unreadRichMessageCount;
	}

	public long getChatMessageCount()
	{
		return chatMessageCount;
	}

	public long getUnreadChatMessageCount()
	{
		return unreadChatMessageCount;
	}

}
