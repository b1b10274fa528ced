/*
 * Adapts a local directory, held by a LocalFileBrowser, to a list view of file rows. Below the
 * file-system root an extra first row stands for the parent directory, so getCount and getItem
 * shift every other position by one. navigate changes the browser's directory, refreshes the list
 * and then passes the new absolute path to the single listener in FileEventManager. getView fills
 * each row from getItem, reading size and modification time from disk for files.
 */
package net.meldaro.android.vlchd.gui.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.util.GenericListAdapter;
import net.meldaro.android.vlchd.util.Util;

public class FileListAdapter extends GenericListAdapter<FileListAdapter.FileItem> {
	
	private Context context;
	private LocalFileBrowser fileBrowser;
	private LayoutInflater inflater;
	private FileEventManager fileEventManager;
	
	public FileListAdapter(Context context, String path) {
		// getCount and getItem are overridden to read from the browser, so the empty list passed
		// here is not what they show.
		super(context, new ArrayList<FileListAdapter.FileItem>());
		this.context = context;
		fileBrowser = new LocalFileBrowser(path);
		fileEventManager = new FileEventManager();
		inflater  = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Holds at most one current-directory listener; setting another replaces it, and firing
	 * without one returns false.
	 */
	public static class FileEventManager {
		
        private FileCallback onChangeCurrentDirListener;
        
        public boolean fireCurrentDirChangedListener(String fileName) {
        	boolean handled;
        	if (onChangeCurrentDirListener != null) {
        		onChangeCurrentDirListener.callback(fileName);
        		handled = true;
        	} else {
        		handled = false;
        	}
            return handled;
        }
                
        public void setOnCurrentDirChangedListener(FileCallback onChangeCurrentDirListener) {
        	this.onChangeCurrentDirListener = onChangeCurrentDirListener;
        }
	}
	
	public FileEventManager getFileEventManager() {
		return fileEventManager;
	}
	
	public static class FileItem {
		public FileItem(boolean isFile, String fileName, String absoluteName) {
			this.isFile = isFile;
			this.fileName = fileName;
			this.absoluteName = absoluteName;
		}
		public String fileName;
		public String absoluteName;
		public boolean isFile;
	}
	
	public interface FileCallback {
		boolean callback(String fileName);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout v;
		
		if (convertView == null){
            // create view
            v = (LinearLayout)inflater.inflate(R.layout.filelist_entry, null);
        } else {
            v = (LinearLayout)convertView;
        }
		
		TextView tvTitle = (TextView)v.findViewById(R.id.fl_tv_item_title);
		TextView tvInfo = (TextView)v.findViewById(R.id.fl_tv_item_info);
		TextView tvSize = (TextView)v.findViewById(R.id.fl_tv_item_size);
		ImageView iv = (ImageView)v.findViewById(R.id.fl_iv_item_icon);

		if ((tvTitle != null) && (tvSize != null) && (tvInfo != null) && (iv != null)) {
			FileItem fileItem = getItem(position);
			
			// Position 0 below root is shown as ".." rather than by its leaf name.
			if ((position == 0) && (!fileBrowser.isAtRoot())) {
				tvTitle.setText("..");
			} else {
				tvTitle.setText(fileBrowser.getLeafFileNameBasedOnCurrent(fileItem.fileName));
			}
			
			if (fileItem.isFile == false) {
				tvInfo.setVisibility(View.GONE);
				tvSize.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.ic_menu_archive);
			} else {
				// Size and date are read from the file system on every bind.
				File file = new File(getAbsoluteNameFromRelative(fileItem.fileName));				
				
				String fileSize = Util.readableFileSize(new Long(file.length()));
				String datetimeString = Util.convertUtcMillisecondsToVlcDatetimeString(file.lastModified(), true);
				
				tvInfo.setText(datetimeString);
				tvSize.setText(fileSize);
				tvInfo.setVisibility(View.VISIBLE);
				tvSize.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.file_play);
			}
		}
		
		return v;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public FileItem getItem(int position) {
		FileItem fileItem = null;
		String fileName = null;
		String absoluteName = null;
		boolean isFile = true;
		
		// below the root, position 0 is the ".." entry
		if (!fileBrowser.isAtRoot()) {
			// Example: below root with cached names [a, b, c], getCount is 4; position 0 gives the
			// ".." item, and position 2 is shifted to 1 and gives b.
			if (position == 0) {
				// representing the parent in a different way
				fileName = fileBrowser.getParent();
				// isDirectoryBasedOnCurrent is true for anything that is not a regular file, so
				// ".." and missing names count as directories.
				isFile = !fileBrowser.isDirectoryBasedOnCurrent(fileName);
				absoluteName = fileBrowser.getAbsoluteNameBasedOnCurrent(fileName);
				fileItem = new FileItem(isFile, fileName, absoluteName);
				return fileItem;
			} else {
				position--;
			}
		}
		String[] fileNames = fileBrowser.getFileNames();
		
		// guard against out-of-range positions
		if ((fileNames != null) && (position < fileNames.length) && (position >= 0)) {
			fileName = fileNames[position];
			isFile = !fileBrowser.isDirectoryBasedOnCurrent(fileName);
			absoluteName = fileBrowser.getAbsoluteNameBasedOnCurrent(fileName);
			fileItem = new FileItem(isFile, fileName, absoluteName);
		}

		return fileItem;
	}
	
	@Override
	public int getCount() {
		String[] fileNames = fileBrowser.getFileNames();
		
		// getFileNames is null when the listing failed, which gives no rows at root or just the
		// ".." row below it.
		return (fileNames != null ? fileNames.length : 0) + (fileBrowser.isAtRoot() ? 0 : 1);
	}
	
	/**
	 * @param pathName
	 * @return the absolute name of the new current directory
	 */
	public String navigate(final String pathName) {
		// The directory and its cached names change first, so the refresh and the listener both
		// see the new directory; the listener's result is ignored.
		String absoluteFileName = fileBrowser.changeDirectory(pathName);
		notifyDataSetChanged();
		fileEventManager.fireCurrentDirChangedListener(absoluteFileName);
		return absoluteFileName;
	}

	
	public String getCurrentPath() {
		return fileBrowser.getCurrentDirectory();
	}
	
	public String getAbsoluteNameFromRelative(String fileName) {
		return fileBrowser.getAbsoluteNameBasedOnCurrent(fileName);
	}

}
