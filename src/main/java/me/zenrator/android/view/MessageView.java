/*
 * Shows a message as text with a left icon inside a RelativeLayout that inflates its own layout;
 * setMessage fades the text in or out over 100 ms and sets the container background from the icon.
 */
package me.zenrator.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zenrator.android.R;
import unnamed.MessageInfo;
import unnamed.MessageHideListener;

public class MessageView extends RelativeLayout {
	public TextView messageText;
	public View container;
	
	// Accessor used by the hide listener once the fade-out ends.
	public static TextView getMessageText(MessageView view) {
		return view.messageText;
	}
	
	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this puts the layout's children inside this view, so findViewById below can
		// find them.
		inflater.inflate(R.layout.message, this, true);
		container = findViewById(R.id.message_container);
		messageText = (TextView)findViewById(R.id.message_text);
	}
	
	/**
	 * Every constructor inflates the layout and sets container and messageText, which setMessage
	 * needs.
	 */
	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.message, this, true);
		
		container = findViewById(R.id.message_container);
		messageText = (TextView)findViewById(R.id.message_text);
	}
	
	public MessageView(Context context) {
		this(context, null);
	}
	
	public final void setMessage(MessageInfo messageInfo) {
		int messageText = messageInfo.getMessage().textRes;
		final int messageIcon = messageInfo.getMessage().iconRes;
		
		//Hide or show the text.
		if (messageText <= 0) {
			// A text resource of zero or less fades the text out, leaving its old text and icon in
			// place.
			this.messageText.animate().alpha(0).setDuration(100).setListener(new MessageHideListener(this));
		} else {
			// Starting from alpha 0 makes the new text fade in rather than appear at once.
			this.messageText.setAlpha(0);
			this.messageText.setText(getContext().getString(messageText));
			this.messageText.setCompoundDrawablesWithIntrinsicBounds(messageIcon, 0, 0, 0);
			// Clearing the listener keeps a hide listener left by an earlier fade-out from running
			// when this fade-in ends.
			this.messageText.animate().alpha(1).setDuration(100).setListener(null);
		}
		
		//Show or hide the background.
		container.setBackground(messageIcon > 0 ? getResources().getDrawable(R.drawable.message_normal_bg) : null);
	}
}
