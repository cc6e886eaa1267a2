package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.fonts.FontAggregator;
import com.ixleza.fonts.FontInfo;
import com.ixleza.fonts.FontInfoProvider;
import com.ixleza.shared.OperatingSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileSystemFontAggregator implements FontAggregator {

	/**
	 * Attempt to make an aggregator that scans the most likely file system
	 * directories by OS type. Will return null if the correct OS dependent
	 * directories cannot be determined.
	 * @return an OS-dependent FileSystemFontAggregator.
	 */
	public static FileSystemFontAggregator makeOSDependentAggregator() {
		String [] dirs = null;
		
		switch (OperatingSystem.getOS()) {
		case Win2003:
			dirs = windowsFontDirectories();
			break;
		case Linux:
			dirs = unixFontDirectories();
			break;
		case MacOS:
			dirs = macFontDirectories();
			break;
		case Mac:
			dirs = unixFontDirectories();
			break;
		}
		
		return null == dirs ? null : new FileSystemFontAggregator(dirs);
	}
	
	private static String [] windowsFontDirectories() {
		// Font directory below a path taken from the environment.
		return new String [] { System.getenv(strings[1]) + strings[0] };
	}
	
	private static String [] unixFontDirectories() {
		File [] roots = new File [] {
			new File(strings[6]),
			new File(strings[5]),
			new File(strings[4]),
			new File(strings[7]),
			new File(strings[2]),
			new File(strings[3])
		};
		
		// Each root is listed together with its immediate subdirectories.
		ArrayList<String> list = new ArrayList<String>();
		for (File root : roots) {
			File[] subDirs = root.listFiles();
			list.add(root.getAbsolutePath());
			if (subDirs != null) {
				for (File subDir : subDirs) {
					if (subDir.isDirectory())
						list.add(subDir.getAbsolutePath());
				}
			}
		}
		String [] dirs = new String [list.size()];
		list.toArray(dirs);
		return dirs;
	}
	
	private static String [] macFontDirectories() {
		return new String [] {
			strings[11],
			strings[9],
			strings[8],
			strings[10]
		};
	}
	
	/**
	 * Create a FileSystemFontAggregator that will default to scan and report upon
	 * the provided list of directories.
	 * @param directories the directories to scan
	 */
	public FileSystemFontAggregator(String... directories) {
		addDirectories(directories);
	}
	
	/**
	 * Add one or more directories to the list of font directories scanned by
	 * this aggregator. Null, already listed and non-existing directories are
	 * skipped. The font list is rebuilt afterwards.
	 * 
	 * @param directories the directories to add
	 */
	public void addDirectories(String...directories) {
		for (String d : directories) {
			if (null == d)
				continue;
			if (!this.directories.contains(d) && isExistingDirectory(d))
				this.directories.add(d);
		}
		
		rebuildFontList();
	}
	
	public void removeDirectory(String directory) {
		directories.remove(directory);
		removeFontsFromDirectory(directory);
		rebuildFontList();
	}
	
	public Iterable<String> directories() {
		return directories;
	}
	
	@Override
	public Iterable<FontInfo> fonts() {
		return fonts;
	}

	@Override
	public FontInfoProvider getFontInfoProvider() {
		return infoProvider;
	}

	/**
	 * Remove all font files in a particular directory from the font cache.
	 * @param directory the directory whose fonts are dropped
	 */
	private void removeFontsFromDirectory(String directory) {
		for (Iterator<String> it = fontCache.keySet().iterator(); it.hasNext();) {
			if (isInDirectory(directory, it.next()))
				it.remove();
		}
	}
	
	/**
	 * Is the font path located directly in the directory?
	 * @param directory the directory
	 * @param fontPath the font file path
	 * @return true if the parent of the font path is the directory
	 */
	private static boolean isInDirectory(String directory, String fontPath) {
		File file = new File(fontPath);
		File parent = file.getParentFile();
		return parent.getAbsolutePath().equals(directory);
	}
	
	/**
	 * Rebuild complete list of fonts available via the specified directories.
	 * This list is used to provide (FontInfo) {@link #fonts()}.
	 */
	private void rebuildFontList() {
		ArrayList<FontInfo> fontList = new ArrayList<FontInfo>();
		for (String directory : this.directories) {
			if (!isExistingDirectory(directory))
				continue;
			List<FontInfo> list = scanDirectory(directory);
			if (list != null)
				for (FontInfo info : list)
					if (!fontList.contains(info))
						fontList.add(info);
		}
		this.fonts = fontList;
	}
	
	/**
	 * Collect font info for the files located directly in a directory.
	 */
	private List<FontInfo> scanDirectory(String directory) {
		ArrayList<FontInfo> fontInfo = new ArrayList<FontInfo>();
		File [] files = new File(directory).listFiles();
		if (files == null)
			return null;
		for (File file : files) {
			if (!file.isFile())
				continue;
			String filePath = file.getAbsolutePath();
			
			// FontInfo is cached by file path only; entries are dropped
			// by removeFontsFromDirectory().
			FontInfo info = fontCache.get(filePath);
			if (null == info)
				info = infoProvider.getInfo(filePath);
			if (null != info) {
				fontInfo.add(info);
				if (!fontCache.containsKey(filePath))
					fontCache.put(filePath, info);
			}
		}
		return fontInfo;
	}
	
	private boolean isExistingDirectory(String directory) {
		File f = new File(directory);
		return f.exists() && f.isDirectory();
	}

	private ArrayList<String> directories = new ArrayList<String>();
	private ArrayList<FontInfo> fonts = new ArrayList<FontInfo>();
	private FontInfoProvider infoProvider = new TTFontInfoProvider();
	private HashMap<String, FontInfo> fontCache = new HashMap<String, FontInfo>();

	private static final String [] strings;

	static {
		String[] decoded = new String[12];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int nextStep = -1;
		decode: while (true) {
			int step = nextStep;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int ready;
			if (length == 1) {
				ready = 0;
			} else {
				ready = 1;
			}
			while (true) {
				if (ready == 0) {
					char[] work = buffer;
					int slot = position;
					while (true) {
						char ch = work[slot];
						int key;
						switch (position % 5) {
							case 0:
								key = 65;
								break;
							case 1:
								key = 30;
								break;
							case 2:
								key = 80;
								break;
							case 3:
								key = 16;
								break;
							default:
								key = 29;
								break;
						}
						work[slot] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						slot = limit;
					}
					ready = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (step) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							nextStep = 1;
							continue decode;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "";
							nextStep = 2;
							continue decode;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "";
							nextStep = 3;
							continue decode;
						case 3:
							target[index] = value;
							target = decoded;
							index = 5;
							encoded = "";
							nextStep = 4;
							continue decode;
						case 4:
							target[index] = value;
							target = decoded;
							index = 6;
							encoded = "";
							nextStep = 5;
							continue decode;
						case 5:
							target[index] = value;
							target = decoded;
							index = 7;
							encoded = "";
							nextStep = 6;
							continue decode;
						case 6:
							target[index] = value;
							target = decoded;
							index = 8;
							encoded = "";
							nextStep = 7;
							continue decode;
						case 7:
							target[index] = value;
							target = decoded;
							index = 9;
							encoded = "";
							nextStep = 8;
							continue decode;
						case 8:
							target[index] = value;
							target = decoded;
							index = 10;
							encoded = "";
							nextStep = 9;
							continue decode;
						case 9:
							target[index] = value;
							target = decoded;
							index = 11;
							encoded = "";
							nextStep = 10;
							continue decode;
						case 10:
							target[index] = value;
							strings = decoded;
							break decode;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							nextStep = 0;
							continue decode;
					}
				}
				ready = 0;
			}
		}
	}
}
