/*
 * Shows a modal 500 by 400 dialog with a header, a WebView and a bottom row holding a startup
 * check box plus cancel and save buttons. open only acts when args is null. It first collects
 * resource paths from a directory, either by scanning jar entries or by recursively reading a
 * directory listing, and then builds the UI. All state is static (the path list, the current
 * index, the web engine, the root pane and the check box). Handler classes in the package share
 * that state through the package-level accessors. The check box state is saved to the properties
 * by StartupToggleHandler.
 */
package org.jpedal.examples.viewer.commands.javafx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;

import org.jpedal.examples.viewer.gui.javafx.dialog.FXDialog;
import org.jpedal.examples.viewer.utils.PropertiesFile;
import org.jpedal.gui.GuiHandler;

/**
 * Random Tip Dialog that displays a random tip
 */
public class RandomTipDialog {
	
	private static final String[] strings = unmask("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
	
	private static FXDialog dialog;
	
	/**
	 * Only ever appended to; nothing here clears it, so each call to open adds the collected paths
	 * again.
	 */
	private static final List resourcePaths = new ArrayList();
	
	/**
	 * A single pane reused as the content of every dialog that createDialog builds.
	 */
	private static final BorderPane root = new BorderPane();
	
	private static WebEngine webEngine;
	
	private static int index;
	
	/** Check Box to determine if tips should be displayed on startup */
	private static final CheckBox startupCheckBox = new CheckBox(strings[14]);
	
	/**
	 * Display a dialog with Random Tip to user
	 * @param args
	 * @param currentGUI
	 * @param props
	 */
	public static void open(Object[] args, GuiHandler currentGUI, PropertiesFile props) {
		// Non-null args make the call do nothing.
		if (args == null) {
			try {
				collectResources(strings[13]);
			} catch (IOException e1) {
				// A failed scan is only printed, and the UI is built with whatever paths were
				// gathered before the failure.
				e1.printStackTrace();
			}
			initUi(props);
		}
	}
	
	private static void initUi(PropertiesFile props) {
		createDialog();
		buildBottom();
		final String useStartUp = props.getValue(strings[9]);
		// An empty stored value leaves the check box unchanged; otherwise it is ticked only when
		// the value equals strings[10].
		if (!useStartUp.isEmpty()) {
			startupCheckBox.setSelected(useStartUp.equals(strings[10]));
		}
		// setOnAction replaces any handler from an earlier open, so only one handler is active at
		// a time.
		startupCheckBox.setOnAction(new StartupToggleHandler(props));
		
		dialog.show();
	}
	
	private static void createDialog() {
		dialog = new FXDialog(null, Modality.APPLICATION_MODAL, root, 500, 400);
		dialog.setTitle(strings[0]);
		
		// TOP
		final HBox topHbox = new HBox();
		final Label topLabel = new Label(strings[1], new ImageView(new Image(strings[3])));
		topHbox.getChildren().addAll(topLabel);
		topHbox.setPadding(new Insets(10, 0, 20, 10));
		root.setTop(topHbox);
		
		// CENTER
		final VBox centerVbox = new VBox();
		// Picks a value from 0 up to size minus 1, so it needs collectResources to have run first;
		// if no paths were found, nextInt(0) throws IllegalArgumentException.
		index = new Random().nextInt(resourcePaths.size());
		final WebView webView = new WebView();
		webEngine = webView.getEngine();
		// The page loaded is the fixed resource strings[2], not the path at index.
		final URL url = RandomTipDialog.class.getResource(strings[2]);
		webEngine.load(url.toExternalForm());
		centerVbox.getChildren().addAll(webView);
		centerVbox.setAlignment(Pos.CENTER);
		centerVbox.setPadding(new Insets(0, 10, 20, 10));
		root.setCenter(centerVbox);
	}
	
	private static void buildBottom() {
		final HBox bottomHbox = new HBox();
		final Button saveButton = new Button(strings[12]);
		saveButton.setOnAction(new SaveHandler());
		final Button cancel = new Button(strings[11]);
		cancel.setOnAction(new CancelHandler());
		startupCheckBox.setAlignment(Pos.BOTTOM_LEFT);
		startupCheckBox.setPadding(new Insets(0, 0, 10, 10));
		final Region region = new Region();
		// The growing region pushes the buttons to the right edge and keeps the check box on the
		// left.
		HBox.setHgrow(region, Priority.ALWAYS);
		bottomHbox.getChildren().addAll(startupCheckBox, region, cancel, saveButton);
		bottomHbox.setAlignment(Pos.BOTTOM_RIGHT);
		bottomHbox.setPadding(new Insets(0, 10, 10, 0));
		bottomHbox.setSpacing(10);
		root.setBottom(bottomHbox);
	}
	
	/**
	 * Adds all resources from a directory.
	 * @param dir the directory to search
	 * @throws IOException
	 */
	private static void collectResources(String dir) throws IOException {
		final URL url = RandomTipDialog.class.getResource(dir);
		
		// The URL prefix selects one of two strategies: scan the enclosing jar, or read the URL's
		// stream as a listing.
		if (url.toString().startsWith(strings[7]))
		{
			final JarURLConnection connection = (JarURLConnection) url.openConnection();
			final JarFile jar = connection.getJarFile();
			
			// Every entry of the whole jar is visited, not only those under dir, so filtering
			// relies on the substring and suffix tests below.
			final Enumeration entries = jar.entries();
			while (entries.hasMoreElements()) {
				final JarEntry entry = (JarEntry) entries.nextElement();
				final String name = entry.getName();
				
				if (entry.isDirectory()) {
					continue;
				}
				final boolean isCandidate = name.contains(strings[8]);
				if (isCandidate) {
					if (name.endsWith(strings[6])) {
						// A leading slash makes the entry name an absolute classpath path for
						// getResource.
						resourcePaths.add('/' + name);
					}
				}
			}
		} else
		{
			final BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
			
			String resource;
			
			while ((resource = br.readLine()) != null) {
				// entries without an extension are treated as sub directories
				if (resource.indexOf('.') == -1) {
					// For example, dir "x" and line "y" recurse into "x/y".
					collectResources(dir + '/' + resource);
				} else {
					// Only names with one of two suffixes are kept; other files are skipped.
					if (resource.endsWith(strings[4]) || resource.endsWith(strings[5])) {
						resourcePaths.add(dir + '/' + resource);
					}
				}
			}
			br.close();
		}
	}
	
	static CheckBox getStartupCheckBox() {
		return startupCheckBox;
	}
	
	static int getIndex() {
		return index;
	}
	
	static List getResourcePaths() {
		return resourcePaths;
	}
	
	static int nextIndex() {
		// Post-increment: an index of 3 returns 3 and leaves 4. No check against the list size is
		// made here.
		return index++;
	}
	
	static int setIndex(int index) {
		// Assigns the static field and returns the new value.
		return RandomTipDialog.index = index;
	}
	static WebEngine getWebEngine() {
		return webEngine;
	}
	
	static int previousIndex() {
		// Post-decrement: an index of 3 returns 3 and leaves 2, and the index can fall below zero.
		return index--;
	}
	
	/** Reverses the XOR masking applied to the string constants */
	private static String[] unmask(final String... masked) {
		final int[] key = {16, 126, 2, 74, 65};
		final String[] plain = new String[masked.length];
		for (int i = 0; i < masked.length; i++) {
			final char[] chars = masked[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				// Each character is XORed with the key entry at its position modulo 5.
				chars[j] ^= key[j % key.length];
			}
			plain[i] = new String(chars).intern();
		}
		return plain;
	}
}
