/*
 * Dialog that shows a picture in an ImageView wired to PhotoViewAttacher and fades out when the
 * photo or its surrounding layout is tapped. Its rootView is the layout root, so
 * FadeTransitionDialog animates the whole picture panel.
 */
package com.mibedor.feecha.android.ui.screens;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.photoview.PhotoViewAttacher;

public class ViewImageDialog extends FadeTransitionDialog implements PhotoViewAttacher.OnPhotoTapListener {

	protected ImageView imageView;
	protected PhotoViewAttacher mAttacher; 

	public ViewImageDialog(Context context) {
		super(context);

		setContentView(R.layout.picture_dialog);
		imageView = (ImageView) findViewById(R.id.picture);
		// Must be set before show, since the fade animations run on it.
		rootView = findViewById(R.id.picture_dialog);
		rootView.setBackgroundColor(context
				.getResources().getColor(R.color.FeechaWhite93percent));

		// tapping the photo closes the dialog
		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnPhotoTapListener(this);

		// clicking the parent closes the dialog as well
		findViewById(R.id.picture_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				System.out.println("OnClick");
				// Passes 0 for both coordinates because onPhotoTap ignores them.
				onPhotoTap(view, 0, 0);
		    }
		});
	}

	@Override
	public void unbindResources() {

	}
	
	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Uses the fading dismiss of FadeTransitionDialog.
		dismiss();
	}

}
