package com.prilaren.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick one file of a folder. The list is read again on every show(). The OK button
 * calls the given listener, which then asks getSelectedFilePath().
 */
public class FilesDialog {

	private Context mContext;
	private DialogInterface.OnCancelListener mOnCancel;
	private DialogInterface.OnClickListener mOnOK;
	private DialogInterface.OnClickListener mOnCancelClick;
	private String mTitle;
	private String mCancelText;
	private String mOKText;
	private String mDir;
	private boolean mShowHidden;
	private String[] mFiles = new String[0];
	private int mSelected = -1;

	/**
	 * width and height were the sizes of the original window; a plain list has no use for them.
	 */
	public FilesDialog(Context context, DialogInterface.OnCancelListener onCancel,
			DialogInterface.OnClickListener onOK, DialogInterface.OnClickListener onCancelClick,
			String title, String cancelText, String okText, int width, int height,
			String dir, boolean showHidden) {
		mContext = context;
		mOnCancel = onCancel;
		mOnOK = onOK;
		mOnCancelClick = onCancelClick;
		mTitle = title;
		mCancelText = cancelText;
		mOKText = okText;
		mDir = dir;
		mShowHidden = showHidden;
	}

	public void show() {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(mDir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && (mShowHidden || !f.getName().startsWith(".")))
					names.add(f.getName());
			}
		}
		Collections.sort(names);
		mFiles = names.toArray(new String[0]);
		mSelected = -1;

		new AlertDialog.Builder(mContext)
			.setTitle(mTitle)
			.setSingleChoiceItems(mFiles, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mSelected = which;
				}
			})
			.setPositiveButton(mOKText, mOnOK)
			.setNegativeButton(mCancelText, mOnCancelClick)
			.setOnCancelListener(mOnCancel)
			.show();
	}

	/**
	 * The chosen file, as a full path or (nameOnly) its name alone; null when none was chosen.
	 */
	public String getSelectedFilePath(boolean nameOnly) {
		if (mSelected < 0 || mSelected >= mFiles.length)
			return null;
		if (nameOnly)
			return mFiles[mSelected];
		return new File(mDir, mFiles[mSelected]).getPath();
	}
}
