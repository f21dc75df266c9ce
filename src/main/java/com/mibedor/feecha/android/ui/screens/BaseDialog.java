/*
 * Base class for the app's dialogs. Each instance is recorded in a static set from construction
 * until it is dismissed, so clearDialogs can close every dialog owned by a context. On show, the
 * view tree under rootViewId is recolored if the app color has changed since the last recolor.
 * Dismissal calls the subclass's unbindResources. Equality rests only on the creation time, which
 * keeps set membership stable.
 */
package com.mibedor.feecha.android.ui.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseDialog extends Dialog {

	/**
	 * Shared by all dialogs across all contexts; entries leave only through dismiss or
	 * clearDialogs.
	 */
	private static Set<BaseDialog> activeDialogSet = new HashSet<BaseDialog>();

	// used to create a unique hash and equals
	private long creationTime;

	/**
	 * Color last applied to the views; show compares it with the shared current color and skips
	 * the recolor when they match.
	 */
	private int currentColor;
	/**
	 * Id of the view whose subtree show recolors; it stays 0 unless a subclass sets it.
	 */
	protected int rootViewId;

	public BaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		init();
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);

		init();
	}

	public BaseDialog(Context context) {
		super(context);

		init();
	}

	@Override
	public void show() {
		// Exceptions from recoloring or showing are printed and swallowed, and the dialog stays in
		// the active set.
		try {
			if (currentColor != SharedFeechaData.getInstance()
					.getCurrentColor()) {
				currentColor = SharedFeechaData.getInstance().getCurrentColor();
				changeDialogColor(findViewById(rootViewId));
			}
			activeDialogSet.add(this);
			super.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		creationTime = DateUtil.getTimeInMs();
		currentColor = SharedFeechaData.getInstance().getCurrentColor();
		activeDialogSet.add(this);
	}

	/**
	 * Posts dismiss on a Handler bound to the calling thread's looper, so the caller needs a
	 * looper; a subclass's overridden dismiss is the one that runs.
	 */
	public void dimissAfterDelay(int delayInMilliSeconds) {
		Runnable dismissTimer = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};

		Handler h = new Handler();
		h.postDelayed(dismissTimer, delayInMilliSeconds);
	}

	@Override
	public void dismiss() {
		// The dialog is removed from the set before the window work, so a dismiss that throws
		// still forgets it.
		activeDialogSet.remove(this);
		try {
			super.dismiss();

			unbindResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Dismisses and forgets every active dialog belonging to the given context */
	public static void clearDialogs(Context context) {
		// Removing through the iterator instead of the set avoids a
		// ConcurrentModificationException mid-loop, which is why onlyDismiss leaves the set alone.
		Iterator<BaseDialog> iter = activeDialogSet.iterator();
		while (iter.hasNext()) {
			BaseDialog dialog = iter.next();
			if (dialog.getContext().equals(context)) {
				dialog.onlyDismiss();
				iter.remove();
			}
		}
	}

	/** Dismisses without removing this dialog from the active set */
	public void onlyDismiss() {
		try {
			super.dismiss();

			unbindResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first walk that recolors every BaseChangeableColorView in the tree; a null root does
	 * nothing.
	 */
	protected void changeDialogColor(final View view) {
		if (view != null) {
			if (view instanceof BaseChangeableColorView)
				((BaseChangeableColorView) view)
						.onAppColorChanged(SharedFeechaData.getInstance()
								.getCurrentColor());
			if (view instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) view;
				for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					changeDialogColor(child);
				}
			}
		}
	}

	public abstract void unbindResources();

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit time into an int: creationTime 1000 gives 31 + 1000 = 1031. Two dialogs
		// of one class made in the same millisecond are equal and share one set entry.
		result = prime * result
				+ (int) (creationTime ^ (creationTime >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseDialog other = (BaseDialog) obj;
		if (creationTime != other.creationTime)
			return false;
		return true;
	}

}
