package com.elleren.file_io;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.elleren.ElleRenApplication;
import com.elleren.debuglog.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class to handle all file-based operations. Files are placed in a
 * folder called DTADroidPro on the SD card. Project files are placed in a
 * sub-folder called Projects/<project name>.
 */
public enum FileManager
{
    /**
     * Enum singleton. Most members are static; the instance is needed only for listIniFiles.
     */
    INSTANCE;
    
    /** Resource file folder */
    private static final String resFolder = "DTADroidPro";

    /**
     * Start the synchronization process. Starts other threads.
     */
    public static void startSync()
    {
        // Returns immediately, because startup runs on the application executor.
        DropBox.INSTANCE.initialise();
    }

    /**
     * End the synchronization process.
     */
    public static void stopSync()
    {
    	DropBox.INSTANCE.disconnect();
    }

    /**
     * Copy an input stream to an output stream
     * @param in The input stream
     * @param out The output stream
     * @throws IOException If a problem occurs
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        // If either stream is null, this only logs and returns, without copying or throwing.
        // Neither stream is closed here, so the caller owns both.
        if (in != null && out != null)
        {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        else
        {
            Log.e("FileManager", "Could not copy file, in or out is null");
        }
    }

    /**
     * Produce a unique file name for the given folder
     * @param folder The folder
     * @param fileName The file name
     * @return The unique file name
     */
    public static String uniqueFileName(File folder, String fileName)
    {
        // Returns only a name, not a path. Suffixes pile up on each clash: with "log.msl" and
        // "log-1.msl" taken, the next name tried is "log-1-2.msl".
        File f = new File(folder, fileName);
        String name;
        String extension = "";
        int count = 1;
        while (f.exists())
        {
            int extPos = f.getName().lastIndexOf('.');
            if (extPos > 0)
            {
                extension = f.getName().substring(extPos);
            }
            else
            {
                extPos = f.getName().length();
            }

            name = f.getName().substring(0, extPos);
            f = new File(f.getParent() + "/" + name + "-" + count + extension);

            count++;
        }

        return f.getName();
    }

    /**
     * Open a stream to a file associated with a project
     * @param projectName The project name
     * @param folderName The folder name
     * @param fileName The file name
     * @return The output stream
     * @throws FileNotFoundException If the file is not found
     */
    public static OutputStream openProjectFileStream(String projectName, String folderName,
            String fileName) throws FileNotFoundException
    {
        // For example, ("car", "dashboards", "a.msdash") opens
        // DTADroidPro/Projects/car/dashboards/a.msdash.
        String path = String.format("%s/%s", folderName, fileName);
        return openProjectOutputStream(projectName, path);
    }

    /**
     * Open an output stream to a project file
     * @param projectName The project name
     * @param fileName The name to the file
     * @return An opened output stream
     * @throws FileNotFoundException If the file isn't found
     */
    public static OutputStream openProjectOutputStream(String projectName, String fileName) throws FileNotFoundException
    {
        // Missing parent folders are created first. An existing file is truncated, not appended
        // to.
        String path = "Projects/" + projectName + "/" + fileName;
        Log.d("FileManager", "Get OutputStream for " + path);
        File root = new File(Environment.getExternalStoragePublicDirectory(""), resFolder);
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        return new FileOutputStream(f);
    }

    /**
     * Open a buffered reader to a file
     * @param file The name of the file to open
     * @return An opened BufferdReader, null if the path is not found
     * @throws FileNotFoundException      If the file is not found
     * @throws UnsupportedEncodingException If the local character code is not supported
     */
    public static BufferedReader openReader(String file) throws FileNotFoundException,
            UnsupportedEncodingException
    {
        Log.d("FileManager", "Get Buffered Reader for " + file);
        InputStream is = openDataFile(file);
        BufferedReader rd = null;

        if (is != null)
        {
            // Text is decoded as Windows-1252. A missing file makes openDataFile throw, so the
            // caller gets FileNotFoundException.
            rd = new BufferedReader(new InputStreamReader(is, "Cp1252"));
        }

        return rd;
    }

    /**
     * Returns null only when the Cp1252 charset is unsupported.
     */
    public static BufferedReader wrapReader(InputStream is)
    {
        BufferedReader rd = null;

        try
        {
            rd = new BufferedReader(new InputStreamReader(is, "Cp1252"));
        }
        catch (UnsupportedEncodingException e)
        {
        }

        return rd;
    }

    /**
     * Open a stream to a file in the root DTADroidPro directory.
     * @param fileName Filename to open
     * @throws FileNotFoundException If the file is not found
     */
    public static FileInput openDataFile(String fileName) throws FileNotFoundException
    {
        // The name is resolved relative to the DTADroidPro folder on external storage.
        String path = String.format("%s/%s", resFolder, fileName);
        return openSdCardFile(path);
    }

    /**
     * Get the file associated with a given project
     * @param project The project name
     * @param fileName The file name
     * @return The file
     */
    public static File getProjectFile(String project, String fileName)
    {
    	String path = String.format("%s/%s/%s/%s", resFolder, "Projects", project, fileName);
        return new File(Environment.getExternalStoragePublicDirectory(""), path);
    }
    
    /**
     * Open a file on the SD card.
     * @param path The path to open
     * @return A handle to the file
     * @throws FileNotFoundException If the file can't be opened
     */
    public static FileInput openSdCardFile(String path) throws FileNotFoundException
    {
        // The path is relative to the external storage public root. Missing files, unreadable
        // files and directories all throw FileNotFoundException with no message.
        File f = new File(Environment.getExternalStoragePublicDirectory(""), path);

        if (f.exists() && f.canRead() && f.isFile())
        {
            Log.d("FileManager", "Opening " + path + " from SD Card");
            return new FileInput(f);
        }
        else
        {
            throw new FileNotFoundException();
        }
    }

    /**
     * Open a file from an absolute path
     * @param path The path to the file
     * @return An opened input stream
     * @throws FileNotFoundException If the file cannot be found
     */
    public static InputStream openFile(String path) throws FileNotFoundException
    {
        File f = new File(path);
        return new FileInput(f);
    }

    /**
     * Get a file handle to a directory with a given name in the DTADroidPro folder,
     * creating it if it doesn't exist yet.
     * @return A File instance for the directory.
     */
    public static File getOrCreateDir(String folderName)
    {
        // If mkdirs fails, this only logs. The File is returned anyway, so callers may get a
        // directory that does not exist.
        String path = String.format("%s/%s", resFolder, folderName);
        File outDir = new File(Environment.getExternalStoragePublicDirectory(""), path);

        if (!outDir.exists())
        {
            if (!outDir.mkdirs())
            {
                Log.e("FileManager", "Failed to create directory " + path);
            }
        }

        return outDir;
    }

    /**
     * Promote an INI file to a project file.
     * @param iniName The name of the INI file
     * @param projectName The name of the project
     * @throws FileException If there is an error writing the file
     */
    public static void promoteIni(String iniName, String projectName) throws FileException
    {
        Log.d("FileManager", String.format("Promoting %s to project %s", iniName, projectName));
        // An INI that is already named firmware.ini is skipped entirely, with no copy and no
        // error.
        if (!"firmware.ini".equals(iniName))
        {
            try
            {
                InputStream data = FileManager.openDataFile(iniName);
                // Any existing project firmware.ini is overwritten.
                OutputStream output = FileManager.openProjectOutputStream(projectName, "firmware.ini");

                // Open an output for firmware.ini and copy the data over
                copyStream(data, output);
                Log.d("FileManager", "Promotion complete");
            }
            catch (IOException e)
            {
                String msg = String.format("Error promoting INI file %s to %s", iniName, "firmware.ini");
                throw new FileException(msg, e);
            }
        }
    }

    /**
     * List the dashboards associated with a given project.
     * @param project The project name
     * @return A list of dashboards for the project
     */
    public static List<String> listDashboards(String project)
    {
        List<String> results = new ArrayList<String>();
        // Only this one folder is searched, with no recursion. If it is missing, the result is an
        // empty list.
        String projDir = "Projects/" + project + "/dashboards";
        collectDashboards(results, projDir);
        // In page order: saveDashboards names the files 0.msdash, 1.msdash, ...
        results.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
        return results;
    }

    /**
     * List the available projects in the SD card directory
     * @return A list of available projects
     */
    public static List<String> listProjects()
    {
        List<String> results = new ArrayList<String>();
        collectProjects(results);
        return results;
    }

    /**
     * Copy asset files from a given source folder to a destination folder on the SD card
     * @param path Source folder
     * @param destination Destination folder
     * @throws FileException If the copy cannot be performed
     */
    public static void copyAssetsToDirectory(String path, File destination) throws FileException
    {
        Log.d("FileManager", "Copying assets: " + path);

        // Open the asset file
        AssetManager assetManager = ElleRenApplication.getInstance().getAssets();
        try
        {
            // Copies the asset folder one level deep, overwriting files of the same name. The
            // first IOException stops the remaining copies and is wrapped in FileException.
            for (String assetFile : assetManager.list(path))
            {
                File outFile = new File(destination, assetFile);
                InputStream input = assetManager.open(path + "/" + assetFile);

                // Open an output for the project file
                OutputStream output = new FileOutputStream(outFile);
                FileManager.copyStream(input, output);
                output.flush();
            }
        }
        catch (IOException e)
        {
            throw new FileException("Error copying asset file to project", e);
        }
    }

    /**
     * Copy asset files to project
     * @param srcProject The asset folder to copy
     * @param destProject The destination project
     * @param outputFolder The output folder name
     * @throws FileException If the copy cannot be performed
     */
    public static void copyAssetsToProject(String srcProject, String destProject, String outputFolder) throws FileException
    {
        AssetManager assetManager = ElleRenApplication.getInstance().getAssets();

        try
        {
            // Each asset lands in Projects/destProject/outputFolder. The debug log entry is
            // written only if every copy succeeded.
            for (String assetFile : assetManager.list(srcProject))
            {
                InputStream input = assetManager.open(srcProject + "/" + assetFile);

                // Open an output for the project file
                OutputStream output =  FileManager.openProjectFileStream(destProject, outputFolder, assetFile);
                FileManager.copyStream(input, output);
                input.close();
                output.flush();
                output.close();
            }
        }
        catch (IOException e)
        {
            throw new FileException("Error copying asset file to project", e);
        }

        DebugLog.getInstance().debug("Successfully copied assets " + srcProject + " to " + destProject + "/" + outputFolder);
    }

    /**
     * Get a list of available projects in the SD card
     * @param projects The list to populate
     */
    private static void collectProjects(List<String> projects)
    {
        String path = String.format("%s/%s", resFolder, "Projects");
        File root = new File(Environment.getExternalStoragePublicDirectory(""), path);
        // list() returns null when the Projects folder is missing, which leaves the list
        // unchanged.
        String[] dirs = root.list();
        if (dirs != null)
        {
        	for (String name : dirs)
            {
                File f = new File(root, name);
                // a project is a folder that is not empty and has a project file
                if (f.isDirectory())
                {
                	// A project is any subfolder holding a regular file named elleren.project.
                	if (new File(f, "elleren.project").isFile())
                	{
                        projects.add(name);
                	}
                }
            }
        }
    }

    /**
     * Delete files from a particular folder
     * @param files The file to delete
     * @param folder The folder to delete from the SD card root
     */
    public static void deleteFiles(List<String> files, String folder)
    {
        // Names are relative to DTADroidPro/folder. Missing, non-file or unwritable entries are
        // skipped silently, and the delete result is ignored.
        String path = String.format("%s/%s", resFolder, folder);
        File dir = new File(Environment.getExternalStoragePublicDirectory(""), path);
        for (String fileName : files)
        {
            File f = new File(dir, fileName);
            if (f.exists() && f.isFile() && f.canWrite())
            {
                f.delete();
            }
        }
    }

    /**
     * Collect dashboards from a given path on the SD card
     * @param dashboards The list of dashboards to populate
     * @param path The path to look for dashboards
     */
    private static void collectDashboards(List<String> dashboards, String path)
    {
        path = String.format("%s/%s", resFolder, path);
        File root = new File(Environment.getExternalStoragePublicDirectory(""), path);
        String[] files = root.list();
        if (files != null)
        {
        	for (String name : files)
	        {
		        // The match is case-sensitive and has no dot, so any name ending in "msdash"
		        // qualifies.
		        if (name.endsWith("msdash"))
		        {
		            dashboards.add(name);
		        }
	        }
        }
    }

    /**
     * List all of the INI files in the DTADroidPro/ini directory
     * @return The list of INI files
     */
    public final List<String> listIniFiles()
    {
        List<String> inis = new ArrayList<String>();
        collectIniFiles(inis);
        return inis;
    }

    private void collectIniFiles(List<String> inis)
    {
        // The ini folder is created if missing. Only file names are returned, in listFiles order.
        File f = FileManager.getOrCreateDir("ini");
        File[] files = f.listFiles(new IniFileFilter());
        if (files != null)
        {
            for (File file : files)
            {
                inis.add(file.getName());
            }
        }
    }

    /**
     * Has no effect unless Dropbox has reached the READY state.
     */
    public static void uploadLog(String projectName, String logName)
    {
        DropBox.INSTANCE.uploadLog(projectName, logName);
    }

    public static boolean isStorageMounted()
    {
        boolean available = false;
        String state = Environment.getExternalStorageState();

        // True only for a read-write mount.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            available = true;
        }

        return available;
    }

    /**
     * Unlike isStorageMounted, this also accepts a read-only mount. It pushes the result to the
     * storage monitor as a side effect.
     */
    public static boolean checkStorageState()
    {
        boolean available = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            available = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            available = true;
        }

        ElleRenApplication.getStorageMonitor().setStorageUnavailable(!available);
        return available;
    }
}
