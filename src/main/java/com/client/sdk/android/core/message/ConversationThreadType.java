/*
 * Distinguishes one-to-one conversation threads from group threads.
 */
package com.client.sdk.android.core.message;

public enum ConversationThreadType {
    Single, Group;
}
