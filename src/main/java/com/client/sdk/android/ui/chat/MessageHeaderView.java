/*
 * Base layout for chat rows: inflates the subclass's layout into itself and finds an optional date
 * header with its text view. Each constructor calls init, so a subclass's getLayoutId and init
 * overrides run during the super constructor. setHeader fills in and shows the header, and
 * hideHeader collapses it.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.ui.R;

import java.text.DateFormat;
import java.util.Date;

public abstract class MessageHeaderView extends LinearLayout {

    private ViewGroup headerView;
    private TextView dateStampView;

    public MessageHeaderView(Context context) {
        super(context);
        init(context);
    }

    public MessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void hideHeader() {
        // A layout without the header id leaves headerView null, and both header methods then do
        // nothing.
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
    }

    public void setHeader(Long timestamp, DateFormat receivedDateFormatter) {
        if (headerView != null) {
            // A null or negative timestamp, or no formatter, hides the header instead of showing a
            // wrong date.
            if (timestamp != null && receivedDateFormatter != null && timestamp >= 0) {
                Date sent = new Date(timestamp);
                headerView.setVisibility(VISIBLE);
                String date = receivedDateFormatter.format(sent);
                dateStampView.setText(date);
            } else {
                headerView.setVisibility(GONE);
            }
        }
    }

    protected abstract int getLayoutId();

    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to root makes the inflated layout this view's own children, which findViewById
        // then searches.
        inflater.inflate(getLayoutId(), this, true);
        headerView = (ViewGroup) findViewById(R.id.dk_chat_message_header);
        dateStampView = (TextView) findViewById(R.id.dk_chat_message_date);
    }

}
