package com.bridavel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.ui2.ChatEntry;
import app.ui2.ChatItemTag;

import com.bridavel.R;

/**
 * The chat message list. Rows come from EventListAdapter; this view updates the status icon and
 * the media controls of single rows in place.
 */
public class ChatList extends ListView {

	public ChatList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the status of the entry with the given message id, and the status icon of its row when
	 * the row is on screen.
	 */
	public final void setItemState(int status, String id) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || id == null) {
			return;
		}
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			ChatEntry entry = (ChatEntry) adapter.getItem(i);
			if (id.equals(entry.id)) {
				entry.status = status;
				break;
			}
		}
		for (int j = getChildCount() - 1; j >= 0; j--) {
			View row = getChildAt(j);
			if (row == null || !(row.getTag() instanceof ChatItemTag)) {
				continue;
			}
			ChatItemTag tag = (ChatItemTag) row.getTag();
			if (id.equals(tag.eventId)) {
				applyStatus(status, tag.iconView);
				break;
			}
		}
	}

	/**
	 * Shows the icon of a message status (6 replied, 7 unread, 8 sent/read, 9 delivered,
	 * 11 sending, with a spin, 13 failed) and keeps the status as the icon's tag.
	 */
	public final void applyStatus(int status, ImageView icon) {
		if (icon == null) {
			return;
		}
		icon.clearAnimation();
		switch (status) {
			case 6:
				icon.setImageResource(R.drawable.ic_action_reply);
				break;
			case 7:
				icon.setImageResource(R.drawable.ic_action_cancel);
				break;
			case 8:
				icon.setImageResource(R.drawable.ic_action_send_now_1);
				break;
			case 9:
				icon.setImageResource(R.drawable.ic_action_simcard);
				break;
			case 11: {
				icon.setImageResource(R.drawable.ic_action_refresh_3);
				float pivot = 10 * getResources().getDisplayMetrics().density;
				Animation animation = new RotateAnimation(0, 350, pivot, pivot);
				animation.setInterpolator(new LinearInterpolator());
				animation.setRepeatCount(Animation.INFINITE);
				animation.setDuration(1000);
				icon.startAnimation(animation);
				break;
			}
			case 13:
				icon.setImageResource(R.drawable.ic_action_warning);
				break;
			default:
				break;
		}
		icon.setTag(status);
	}

	/**
	 * Binds a row's media controls to its entry once the file is known: an image entry shows its
	 * picture, a file entry its file icon; with a local file the action button is enabled and the
	 * download button hidden, otherwise the download button shows the entry's progress.
	 */
	public static void bindMedia(ChatEntry entry, ImageButton actionButton, MediaDownloadButton downloadButton) {
		boolean haveFile = entry.path != null && !entry.path.equals("");
		if (actionButton != null) {
			if (entry.type == 3 && haveFile) {
				Bitmap bitmap = BitmapFactory.decodeFile(entry.path);
				if (bitmap != null) {
					actionButton.setImageBitmap(bitmap);
				}
			} else if (entry.type == 4) {
				actionButton.setImageResource(R.drawable.ic_action_unknown_file);
			}
			actionButton.setEnabled(haveFile);
		}
		if (downloadButton != null) {
			if (haveFile) {
				downloadButton.setVisibility(View.GONE);
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setState(entry.active ? 2 : 1);
				downloadButton.setProgress(entry.progress);
			}
		}
	}
}
