/*
 * Parses one definition file into an EcuConfig on a worker thread, holding the project's
 * definition lock. If the parsed protocol string differs from the app's version name, the bundled
 * ini assets are copied again, the project's ini is promoted and the file is parsed once more. The
 * main namespace also gets the sensor and custom ini files merged in. Menus, computed-channel
 * order, layout and the poller are then set up before the result goes back through the Future.
 */
package com.elleren.project.persisted;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;
import com.elleren.parser.DefinitionParser;
import com.elleren.ui.progress.ProgressListener;

import java.io.IOException;
import java.util.concurrent.Callable;

class DefinitionParseCallable implements Callable<EcuConfig> {

	final Project project;
	
	private String mNamespace;
	private ProgressListener mProgressMonitor;
	private String mDefinitionFileName;

	DefinitionParseCallable(Project project, String path, String namespace, ProgressListener progressMonitor) {

		this.project = project;
		mDefinitionFileName = path;
		mNamespace = namespace;
		mProgressMonitor = progressMonitor;
	}

	@Override
	public EcuConfig call() throws PackageManager.NameNotFoundException, FileException, IOException {

		// Every DefinitionParseCallable of this project takes this lock, so two definitions are
		// never parsed at once. An exception from any step reaches the watcher in
		// Project.initialise through Future.get, and finish is then not called.
		synchronized (project.mDefinitionLock) {
			
	        final DefinitionParser parser = new DefinitionParser();
			EcuConfig definition = null;

			mProgressMonitor.startStep("Parsing " + mDefinitionFileName);
			
			Log.d(Project.LOGTAG, "About to parse " + mDefinitionFileName);
			definition = parser.parse(mDefinitionFileName, mNamespace, mProgressMonitor);

			final Context context = ElleRenApplication.getInstance();
			String myVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String definitionVersion = definition.getProtocol();
			// A missing protocol also counts as a mismatch. The second parse result is used
			// without being compared again.
			if (definitionVersion == null || !definitionVersion.equals(myVersion)) {

				Log.d(Project.LOGTAG, "DTA ini file version mismatch : " + myVersion + " != " + definitionVersion);

				// Refresh the bundled ini files and parse again
				FileManager.INSTANCE.copyAssetsToDirectory("ini", FileManager.INSTANCE.getOrCreateDir("ini"));
				project.promoteDefinition("ini/" + project.getName() + ".ini");

				definition = parser.parse(mDefinitionFileName, mNamespace, mProgressMonitor);
			}

			if ("main".equals(mNamespace)) {

				parser.parseFile(definition, "AndroidSensors.ini", null);
				parser.parseFile(definition, "custom.ini", null);
			}

			parser.addMenus(definition);

			Log.d(Project.LOGTAG, "Parse complete " + mDefinitionFileName);
			Log.d(Project.LOGTAG, definition.describeInstance());

			definition.sortComputedChannels();
			definition.layoutChannels();
			definition.startPoller();

			Log.d(Project.LOGTAG, definition.describeInstance());

			mProgressMonitor.finish();

			return definition;
		}
	}
}
