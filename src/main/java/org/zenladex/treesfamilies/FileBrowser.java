/*
 * Lets the user pick a file to open, name a file to save, or pick a directory, depending on the
 * "type" extra, and returns the chosen path as the "file" result. The listing for the current
 * directory lives in two parallel static lists of names and sizes, which getDirs rebuilds, sorts
 * and binds to the list view through myAdapter. Home, back and item clicks change the static path,
 * update the title and post the add runnable, which reloads the listing after the click handler
 * returns.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileBrowser extends Activity {
	
	/**
	 * Mode codes read from the "type" extra; any other value, including 0 when the extra is
	 * absent, matches no mode, so no title or name field is set and the OK button is hidden.
	 */
	public final static int TypeOpen = 1;
	public final static int TypeSave = 2;
	public final static int TypeDirs = 3;
	
	private ImageButton home;
	private ImageButton back;
	private ImageButton ok;
	private EditText et;
	private TextView title;
	private LinearLayout titleView;
	private LinearLayout fileView;
	private ListView listView;
	
	/**
	 * Parallel lists: index i of sizeFiles holds the byte length of the file at index i of
	 * nameFiles, or an empty string for directories and the ".." entry; every add and swap keeps
	 * both in step.
	 */
	private static ArrayList<String> nameFiles; 
	private static ArrayList<String> sizeFiles; 

	/**
	 * Static, so the mode, directory, default name and extension masks are shared by all instances
	 * and overwritten by each onCreate.
	 */
	private static int type = TypeOpen;
	private static String path;
	private static String template;
	private static String[] fileType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_browser);
		
		nameFiles = new ArrayList<>();
		sizeFiles = new ArrayList<>();
		
		// The intent must supply extras: "mask" holds suffixes compared against lowercased paths,
		// so masks with uppercase letters never match, "path" is the starting directory, and
		// "temp" is the initial text of the name field.
		Bundle extras =getIntent().getExtras();
		type = extras.getInt("type");
		fileType = extras.getStringArray("mask");
		path = extras.getString("path");
		template = extras.getString("temp");
		
		titleView = (LinearLayout) findViewById(R.id.dir_layout);
		fileView = (LinearLayout) findViewById(R.id.file_layout);
		title = new TextView(this);
		titleView.addView(title);
		title.setText(path);

		if (type == TypeOpen ) {
			setTitle(this.getResources().getString(R.string.msg_open_file));
		} else if (type == TypeSave ) {
			setTitle(this.getResources().getString(R.string.msg_save_file));
			// Only save and directory modes get a text field, and only save mode limits its input
			// with MansInputFilter.
			et = new EditText(this);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new MansInputFilter();	
			et.setFilters(FilterArray);
			et.setWidth(300);
			et.setHeight(70);
			et.setGravity(Gravity.CENTER);
			et.setPadding(0,2,0,0);
			fileView.addView(et);
			et.setText(template);
		} else if (type == TypeDirs ) {
			setTitle(this.getResources().getString(R.string.msg_dirs_file));
			et = new EditText(this);
			et.setWidth(300);
			et.setHeight(70);
			et.setGravity(Gravity.CENTER);
			et.setPadding(0,2,0,0);
			fileView.addView(et);
			et.setText(template);
		}
		home = (ImageButton) findViewById(R.id.btn_home);
		back = (ImageButton) findViewById(R.id.btn_back);
		if (type == TypeSave || type == TypeDirs ) {
			ok = (ImageButton) findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == TypeSave ) {
						// Records the directory the dialog ended in through GeneralValues.dlgPath
						// before returning.
						GeneralValues.dlgPath = path;
						Intent intent = new Intent();
						// Joins the typed name, untrimmed, to the current directory.
						intent.putExtra("file", path + File.separator + et.getEditableText().toString());
						setResult(RESULT_OK, intent);
						finish();
					} else if (type == TypeDirs ) {
						GeneralValues.dlgPath = path;
						Intent intent = new Intent();
						// A blank field returns the current directory itself; otherwise the text
						// is appended, e.g. "/sdcard" and "notes" give "/sdcard/notes".
						if (et.getEditableText().toString().trim().length()>0) {
							intent.putExtra("file", path + File.separator + et.getEditableText().toString());
						} else intent.putExtra("file", path);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		} else {
			findViewById(R.id.btn_ok).setVisibility(View.GONE);
		}
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				path = getRootDir();
				title.setText(path);
				new Handler().post(add);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				path = getSubDir(path);
				title.setText(path);
				new Handler().post(add);					
			}
		});

		// The adapter and list view must exist before getDirs, which binds them.
		mAdapter = new myAdapter(this);
		listView = (ListView) findViewById(R.id.list_dir);
		getDirs(path);
	}
	
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		
		public myAdapter(Context ctx) {
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return nameFiles.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		public String getString(int position) {
			return nameFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)  {
				convertView = mLayoutInflater.inflate(R.layout.file_item, null);
			}
			String fullPath = path + File.separator + nameFiles.get(position);
			String typeFile = get_mime_by_filename(nameFiles.get(position));
			
			ImageView image = (ImageView) convertView.findViewById(R.id.iconfile);
			// Entries beginning with the separator are directories, as getDirs builds them; the
			// rest get an icon by MIME type, except that JPEG, PNG and GIF files get a 32 by 32
			// preview and 3GPP and MP4 files a video thumbnail.
			if (nameFiles.get(position).substring(0, 1).equals(File.separator)) {
				image.setImageResource(R.drawable.folder);
			} else if (typeFile.equals("text/plain")) {
				image.setImageResource(R.drawable.file_extension_txt);
			} else if (typeFile.equals("text/html")) {
				image.setImageResource(R.drawable.file_extension_htm);
			} else if (typeFile.equals("application/msword")) {
				image.setImageResource(R.drawable.file_extension_doc);
			} else if (typeFile.equals("application/vnd.ms-excel")) {
				image.setImageResource(R.drawable.file_extension_xls);
			} else if (typeFile.equals("application/pdf")) {
				image.setImageResource(R.drawable.file_extension_pdf);
			} else if (typeFile.equals("application/zip")) {
				image.setImageResource(R.drawable.file_extension_zip);
			} else if (typeFile.equals("application/rar")) {
				image.setImageResource(R.drawable.file_extension_rar);
			} else if (typeFile.equals("application/tgz")) {
				image.setImageResource(R.drawable.file_extension_tgz);
			} else if (typeFile.equals("image/jpeg")) {
				image.setImageBitmap(GeneralImage.getResizedBitmap(fullPath, 32, 32, 1));
			} else if (typeFile.equals("image/png")) {
				image.setImageBitmap(GeneralImage.getResizedBitmap(fullPath, 32, 32, 1));
			} else if (typeFile.equals("image/gif")) {
				image.setImageBitmap(GeneralImage.getResizedBitmap(fullPath, 32, 32, 1));
			} else if (typeFile.equals("image/bmp")) {
				image.setImageResource(R.drawable.file_extension_bmp);
			} else if (typeFile.equals("video/3gpp")) {
				image.setImageBitmap(getVideoFrame(fullPath));
			} else if (typeFile.equals("video/mp4")) {
				image.setImageBitmap(getVideoFrame(fullPath));
			} else if (typeFile.equals("video/flv")) {
				image.setImageResource(R.drawable.file_extension_flv);
			} else if (typeFile.equals("video/mp2")) {
				image.setImageResource(R.drawable.file_extension_mp2);
			} else if (typeFile.equals("video/mov")) {
				image.setImageResource(R.drawable.file_extension_mov);
			} else if (typeFile.equals("video/wmv")) {
				image.setImageResource(R.drawable.file_extension_wmv);
			} else if (typeFile.equals("video/mpg")) {
				image.setImageResource(R.drawable.file_extension_mpg);
			} else if (typeFile.equals("audio/wav")) {
				image.setImageResource(R.drawable.file_extension_wav);
			} else {
				image.setImageResource(R.drawable.files);
			}
			TextView name = (TextView) convertView.findViewById(R.id.namefile);
			name.setText(nameFiles.get(position));
			TextView size = (TextView) convertView.findViewById(R.id.sizefile);
			size.setText(sizeFiles.get(position));
			return convertView;
		}
	}
	
	public String get_mime_by_filename(String filename) {
		String type = null;
		// Requires a dot after the first character, so "report.pdf" yields the type for "pdf",
		// while ".nomedia" or "README" fall back to application/octet-stream.
		int extIndex = filename.lastIndexOf(".");
		if (extIndex > 0) {
			String ext = filename.substring(extIndex + 1);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(ext);
		}
		if (type == null) {
			type = "application/octet-stream";
		}
		return type;
	}
	
	private Bitmap getVideoFrame(String uri) {
		try {
			// Returns null when no thumbnail can be made, which leaves the row's image empty.
			return ThumbnailUtils.createVideoThumbnail(uri, MediaStore.Video.Thumbnails.MICRO_KIND);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private void SortFiles() {
    	// Bubble sort by case-insensitive name, swapping both lists together; directory names
    	// start with the separator, which orders them ahead of names that begin with a letter or
    	// digit.
    	for (int i = 0; i < nameFiles.size() - 1; i++) {
    		for (int j = 0; j < nameFiles.size() - i - 1; j++) {
    			if (compareToSecond(nameFiles.get(j), nameFiles.get(j + 1)) > 0){
    				SwapFileDir(j, j + 1);
    			}
    		}
    	}
    }

	public int compareToSecond(String str1,String str2){
		if(str1 == null || str2 == null) {
			return 0;
		}
		return str1.toString().compareToIgnoreCase(str2);
	}
	
	public void SwapFileDir(int idxFile1, int idxFile2) {
    	String buffer = nameFiles.get(idxFile1);
    	nameFiles.set(idxFile1, nameFiles.get(idxFile2));
    	nameFiles.set(idxFile2, buffer);
    	buffer = sizeFiles.get(idxFile1);
    	sizeFiles.set(idxFile1, sizeFiles.get(idxFile2));
    	sizeFiles.set(idxFile2, buffer);
    }

	private void getDirs(String ipath) {
		nameFiles.clear();
		sizeFiles.clear();
		File f = new File(ipath);
		// listFiles returns null when the path is not a readable directory, leaving only the ".."
		// entry so the user can go up.
		File[] files = f.listFiles();
		if (files == null) {
			nameFiles.add("..");
			sizeFiles.add("");
		} else {
			for (File file : files) {
				if (file.isDirectory()) {
					String filename = file.toString();
					int pos = filename.lastIndexOf(File.separator);
					// Keeps the separator: "/storage/emulated" becomes "/emulated"; when the only
					// separator is at index 0, as in "/sdcard", the full string already starts
					// with it.
					if (pos != 0) filename = filename.substring(pos, filename.length());
					nameFiles.add(filename);
					sizeFiles.add("");
				}
				if (file.isFile()) {
					if (fileType != null) {
						// Adds a file once for each mask its path ends with, so masks ".jpg" and
						// "jpg" both match "a.JPG" and list it twice.
						for (int i=0; i<fileType.length; i++) {
							int lenf = fileType[i].length();
							if (file.getPath().substring(file.getPath().length()-lenf).toLowerCase().equals(fileType[i])) {
								nameFiles.add(file.getName());
								sizeFiles.add(Long.toString(file.length()));
							}
						}
					}
				}
			}
		}
		// An empty or fully filtered directory still shows "..", so the list is never empty.
		if (nameFiles.size() == 0) {
			nameFiles.add("..");
			sizeFiles.add("");
		}
		SortFiles();
	    // Rebinding the adapter and listener on each load refreshes the rows from the rebuilt
	    // lists.
	    listView.setAdapter(mAdapter);
	    listView.setOnItemClickListener(itemClick);
	}
	
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().
				equals(android.os.Environment.MEDIA_MOUNTED); 
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} 
		if (sdDir == null) return null;
		else return sdDir.toString();
	}

	private String getRootDir() {
		// Sets the static path as a side effect as well as returning it, falling back to the
		// filesystem root when external storage is not mounted.
		path = getSDPath();
		if (path == null) path = File.separator; 
		return path;
	}
	
	private String getSubDir(String str) {
		String s = str;
		// Cuts at the last separator: "/storage/emulated" gives "/storage", while "/sdcard" or "/"
		// have it at index 0 and give "/".
		int index = s.lastIndexOf(File.separator);
		if (index == 0) s = File.separator; else if (index == s.length()) {
			s = s.substring(0, s.length()-1);
			index = s.lastIndexOf(File.separator);
		}
		String sub = s.substring(0, index);
	    if (index != 0) return sub; else return s;
	}

	myAdapter mAdapter;
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ".." goes up, a directory entry descends, and a file ends the dialog with its full
			// path.
			String fline = nameFiles.get(position);
			if (fline.equals("..")) {
				path = getSubDir(path);
			} else {
		      if (fline.substring(0,1).equals(File.separator)) {
		    	  // A one-character title means the current path is the root, so the entry, which
		    	  // already starts with the separator, replaces it instead of producing a doubled
		    	  // separator.
		    	  if (title.length() == 1) path = fline;	// ROOT
		    	  else path = path + fline;				// other
		      } else {
					GeneralValues.dlgPath = path;
					Intent intent = new Intent();
					intent.putExtra("file", path + File.separator + fline);
					setResult(RESULT_OK, intent);
					finish();
		      }
		    }
		    title.setText(path);		
		    new Handler().post(add);
		}
	};

	/**
	 * Reloads the listing for the current static path and notifies the adapter; every navigation
	 * posts it.
	 */
	Runnable add = new Runnable() {
		public void run() {
			getDirs(path);
			mAdapter.notifyDataSetChanged();
		}
	};
}
