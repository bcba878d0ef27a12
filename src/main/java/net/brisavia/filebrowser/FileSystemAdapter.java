/*
 * Lists the contents of one directory for the file browser: a parent entry first, unless the
 * directory is the storage root, then subdirectories, then files. Each group is sorted by File's
 * natural ordering. The list is built once in the constructor, so showing another folder means
 * creating a new adapter. Rows get a directory, deck or text icon.
 */
package net.brisavia.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brisavia.android.mtg.R;

public class FileSystemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<File> mItems;
	private Drawable mDirDrawable;
	private Drawable mDeckDrawable;
	private Drawable mDefaultDrawable;
	private File mDir;
	private boolean mIsRoot;
	
	public FileSystemAdapter(Context context, File dir) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Bounds are set because setCompoundDrawables, unlike its intrinsic-bounds variant, uses
		// whatever bounds the drawable already has.
		mDirDrawable = context.getResources().getDrawable(R.drawable.directory_icon);
		mDirDrawable.setBounds(0, 0, mDirDrawable.getIntrinsicWidth(), mDirDrawable.getIntrinsicHeight());
		mDeckDrawable = context.getResources().getDrawable(R.drawable.deck_icon);
		mDeckDrawable.setBounds(0, 0, mDeckDrawable.getIntrinsicWidth(), mDeckDrawable.getIntrinsicHeight());
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.text_icon);
		mDefaultDrawable.setBounds(0, 0, mDefaultDrawable.getIntrinsicWidth(), mDefaultDrawable.getIntrinsicHeight());
		
		mDir = dir;
		mItems = new ArrayList<File>();
		
		// listFiles returns null when the path is not a readable directory. The adapter then stays
		// empty after the toast.
		File[] items = mDir.listFiles();
		if (items == null) {
			Toast.makeText(context, context.getText(R.string.sdcard_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		File externalDir = Environment.getExternalStorageDirectory();
		
		// Only a non-root directory gets its parent at position 0; getView labels that row "Up" by
		// relying on mIsRoot.
		if (mDir.getAbsolutePath().equals(externalDir.getAbsolutePath())) {
			mIsRoot = true;
		} else {
			mItems.add(mDir.getParentFile());
			mIsRoot = false;
		}
		
		List<File> dirs = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		
		for (int i = 0; i < items.length; ++i) {
			if (items[i].isDirectory()) {
				dirs.add(items[i]);
			} else {
				files.add(items[i]);
			}
		}
		
		Collections.sort(dirs);
		Collections.sort(files);
		mItems.addAll(dirs);
		mItems.addAll(files);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public File getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once a new adapter replaces this
		// one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		}

		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setCompoundDrawablePadding(10);

		File item = getItem(position);

		// Reset to the text icon first, because a recycled convertView may still show an icon from
		// another row.
		text.setCompoundDrawables(mDefaultDrawable, null, null, null);
		
		if (item.isDirectory()) {
			text.setCompoundDrawables(mDirDrawable, null, null, null);
			
		} else {
			String filename = item.getName();
			// The extension is taken from the last dot. "deck.dec" gives ".dec" and gets the deck
			// icon. The comparison is case-sensitive, so "DECK.DEC" keeps the text icon.
			int extensionIndex = filename.lastIndexOf('.');
			if (extensionIndex != -1) {
				String extension = filename.substring(extensionIndex);
				if (extension.equals(".dec")) {
					text.setCompoundDrawables(mDeckDrawable, null, null, null);
				}
			}
		}

		if (position == 0 && !mIsRoot) {
			text.setText("Up");
		} else {
			text.setText(item.getName());
		}

		return convertView;
	}
}
