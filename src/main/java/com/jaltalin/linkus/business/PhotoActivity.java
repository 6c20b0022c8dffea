/*
 * Shows a single avatar photo named by the "data" string extra and closes when the image is
 * tapped.
 */
package com.jaltalin.linkus.business;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.widget.AvatarImageView;

public class PhotoActivity extends ToolBarActivity {

	private AvatarImageView avatarView = null;

	public PhotoActivity() {
		super(R.layout.activity_photo, false);
	}

	@Override
	public void findView() {
		avatarView = (AvatarImageView) findViewById(R.id.imageview);
		Intent intent = getIntent();
		if (intent.hasExtra("data")) {
			String photoName = intent.getStringExtra("data");
			// A missing or empty name leaves the view unset, but tapping still closes the screen.
			if(!TextUtils.isEmpty(photoName)){
				avatarView.setPhoto(photoName);
			}
		}
		setListener();
	}

	public void setListener() {
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
}
