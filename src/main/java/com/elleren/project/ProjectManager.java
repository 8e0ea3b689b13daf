/*
 * Chooses and switches the current project, and matches it to the signature the connected
 * controller reports. At startup ensureProjectLoaded opens the last used project, then a "DTA"
 * project, and otherwise creates a demo project. Each received signature resets initStatus and
 * records which saved projects match. It then looks for a definition: first the current project,
 * then the local DefinitionCache, then the server through DefinitionFetchListener. The fields
 * definitionPath, signature and the matching project names are filled here and read by the dialog
 * actions. Projects are stored as pretty-printed Gson JSON in "Projects/<name>/elleren.project".
 */
package com.elleren.project;

import android.util.Log;

import com.dtadroid.pro.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elleren.AppSettings;
import com.elleren.ElleRenApplication;
import com.elleren.debuglog.DebugLog;
import com.elleren.fragment.DialogLauncher;
import com.elleren.eventbus.BooleanEvent;
import com.elleren.eventbus.EventBus;
import com.elleren.eventbus.SignatureEvent;
import com.elleren.eventbus.SignatureListener;
import com.elleren.file_io.FileException;
import com.elleren.file_io.FileManager;
import com.elleren.project.dialog.DemoProjectCreatedDialog;
import com.elleren.project.dialog.NewFirmwareDialog;
import com.elleren.project.dialog.NoSuitableProjectsDialog;
import com.elleren.project.dialog.ProjectChoiceDialog;
import com.elleren.project.dialog.ProjectListDialog;
import com.elleren.project.persisted.Project;
import com.elleren.status.EcuConnection;
import com.elleren.ui.ProgressListenerFactory;
import com.elleren.ui.progress.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ProjectManager implements SignatureListener {
    private final static String logTag = ProjectManager.class.getName();

    /**
     * Set to AWAITING_DEFINITION on every signature. It becomes DEFINITION_FOUND when a definition
     * path is found, locally or after a fetch, and DEFINITION_UNAVAILABLE when a fetch fails.
     */
    int initStatus = InitState.AWAITING_DEFINITION;
    DefinitionCache definitionCache;
    /**
     * Path of the definition matched to the last signature. sendDefinitionImportAction and
     * createProjectFromDefinition rely on it being set first.
     */
    String definitionPath;
    Project currentProject;

    /**
     * The last received signature with NUL characters removed, or null before any has arrived.
     */
    private String signature = null;
    private boolean definitionDownloadPending = false;
    /**
     * Makes sendDemoCreatedAction show its dialog once after a demo project is created. That
     * dialog is shown later, from refresh.
     */
    private boolean demoProjectCreated = false;
    /**
     * Names of saved projects whose signature equals the last received signature. The list is
     * rebuilt on each signature.
     */
    private List<String> signatureProjectNames;

    public ProjectManager() {
        this.definitionCache = DefinitionCache.INSTANCE;
        this.signatureProjectNames = new ArrayList<String>();
        EventBus.INSTANCE.register(SignatureEvent.class, this);
    }

    public final void ensureProjectLoaded() {
        // Falls back to a new demo project only when neither the last used project nor a "DTA"
        // project could be loaded.
        if (!loadLastProject()) {
            setCurrentProject(createDemoProject());
        }
    }

    private boolean loadLastProject() {
        // Tries the LAST_PROJECT setting first. A missing or unreadable project then falls back to
        // loading "DTA". An IOException during either load makes the method return false.
        String projectName = AppSettings.getValue("LAST_PROJECT");
        DebugLog.getInstance().debug("Attempt to load last project.");
        boolean success = false;
        try {
            Project project = null;
            if (projectName != null) {
                project = loadProjectFile(projectName);
            }
            if (project == null) {
                DebugLog.getInstance().debug("No last used project, or last used project no longer exists in file system.");
                projectName = "DTA";
                DebugLog.getInstance().debug("Attempting to find demo project.");
                project = loadProjectFile(projectName);
            }
            if (project != null) {
                setCurrentProject(project);
                success = true;
                DebugLog.getInstance().debug("...successfully loaded and started init of project: " + projectName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!success) {
            DebugLog.getInstance().debug("...didn't successfully load " + projectName + " so demo project will be created");
        }
        return success;
    }

    public final Project getCurrentProject() {
        // Uses the same monitor as the synchronized setCurrentProject, so callers never see the
        // field halfway through a switch.
        synchronized (this) {
            return this.currentProject;
        }
    }

    private Project createDemoProject() {
        DebugLog.getInstance().debug("Creating demonstration project.");
        Log.d(logTag, "Creating demonstration project.");
        // The project is built from the bundled "ini/DTA.ini" with name and signature "DTA", so a
        // later loadLastProject can find it by that name.
        Project project = createProject("ini/DTA.ini", "DTA", "DTA");
        try {
            FileManager.INSTANCE.copyAssetsToProject("sample_logs", project.getName(), "logs");
            FileManager.INSTANCE.copyAssetsToProject("inc", project.getName(), "inc");
            FileManager.INSTANCE.copyAssetsToProject("sample_msq", project.getName(), ".");
        } catch (FileException e) {
            e.printStackTrace();
        }
        demoProjectCreated = true;
        return project;
    }

    private static List<Project> findProjectsBySignature(String signatureToMatch) {
        List<Project> matching = new ArrayList<Project>();
        if (signatureToMatch != null) {
            DebugLog.getInstance().debug("Trying to find project for signature: " + signatureToMatch);
            List<Project> allProjects = loadAllProjects();
            for (Project project : allProjects) {
                String signature = project.getSignature();
                // The match is exact and case-sensitive. Projects with a null or empty signature
                // never match, and a null signatureToMatch gives an empty list.
                if (signature != null && signature.length() > 0 && signatureToMatch.equals(signature)) {
                    matching.add(project);
                }
            }
        }
        if (matching.size() > 0) {
            DebugLog.getInstance().debug("...matched to projects: ");
            for (Project project : matching) {
                DebugLog.getInstance().debug("   " + project.getName());
            }
        } else {
            DebugLog.getInstance().debug("...didn't find a matching project");
        }
        return matching;
    }

    private synchronized void setCurrentProject(Project project) {
        String projectName = project.getName();
        DebugLog.getInstance().debug("Going to set and initialise project " + projectName);
        // The name is saved as LAST_PROJECT even when the project is already current, so the
        // choice survives a restart.
        AppSettings.setValue("LAST_PROJECT", projectName);
        // Equality is decided by Project.equals. An equal project is not reinitialised.
        if (!project.equals(this.currentProject)) {
            Log.d(logTag, "Set current project " + (project == null ? "<null>" : projectName));
            if (this.currentProject != null) {
                DebugLog.getInstance().debug("...tear down existing project " + this.currentProject.getName());
                // The old project is invalidated before the new one is assigned and initialised.
                // The ECU connection, if any, is then told the project changed.
                this.currentProject.invalidate();
            }
            this.currentProject = project;
            if (this.currentProject != null) {
                this.currentProject.initialise();
                EcuConnection conn = ElleRenApplication.getConnection();
                if (conn != null) {
                    conn.onProjectChanged();
                }
                DebugLog.getInstance().debug("...now started initialise of project " + this.currentProject.getName());
            }
        } else {
            DebugLog.getInstance().debug("...aborting because it's the current project name");
        }
    }

    private static List<Project> loadAllProjects() {
        List<Project> projects = new ArrayList<Project>();
        // A project that is missing or cannot be read is skipped, so the result holds only
        // projects that loaded.
        for (String name : FileManager.INSTANCE.listProjects()) {
            try {
                Project project = loadProjectFile(name);
                if (project != null) {
                    projects.add(project);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return projects;
    }

    public static List<String> listProjectNames() {
        return FileManager.INSTANCE.listProjects();
    }

    private static Project loadProjectFile(String projectName) throws IOException {
        Log.d(logTag, "deserialise project " + projectName);
        // For projectName "DTA" this reads "Projects/DTA/elleren.project" through FileManager. A
        // missing file returns null instead of throwing.
        String saveDir = "Projects" + File.separator + projectName + File.separator;
        String path = saveDir + "elleren.project";
        Reader reader;
        try {
            reader = FileManager.INSTANCE.openReader(path);
        } catch (FileNotFoundException e) {
            return null;
        }
        Gson gson = createGson();
        Project result = null;
        if (reader != null) {
            result = gson.fromJson(reader, Project.class);
            // The reader is closed only after a parse that completes. An exception from fromJson
            // passes to the caller.
            reader.close();
        }
        return result;
    }

    public final void loadProject(String projectName) {
        Log.d(logTag, "loadProject " + projectName);
        try {
            // A missing project file leaves the current project unchanged, without any message to
            // the user.
            Project project = loadProjectFile(projectName);
            if (project != null) {
                Log.d(logTag, "deserialised " + projectName);
                setCurrentProject(project);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Project createProject(String definitionFile, String projectName, String signature) {
        Log.d(logTag, "Create project from " + definitionFile);
        if (projectName == null) {
            // With no name given, ".ini" is stripped case-insensitively from the file name:
            // "ini/Foo.INI" gives "Foo". A given name loses every non-word character: "My Car-2"
            // gives "MyCar2".
            projectName = new File(definitionFile).getName().replaceAll("(?i)\\.ini", "");
        } else {
            projectName = projectName.replaceAll("\\W+", "");
        }
        Project project = new Project(projectName, signature);
        try {
            // promoteDefinition runs first because getECUSpecifics, used next, decides whether the
            // MS1 inc assets are copied.
            project.promoteDefinition(definitionFile);

            // MS1 projects also get the inc assets
            if (project.getECUSpecifics().isMS1()) {
                FileManager.INSTANCE.copyAssetsToProject("inc", project.getName(), "inc");
            }

            saveProject(project);
        } catch (IOException e) {
            // On an IOException or FileException the trace is printed and the project is returned
            // anyway, possibly unsaved.
            e.printStackTrace();
        } catch (FileException e) {
            e.printStackTrace();
        }
        return project;
    }

    public static void saveProject(Project project) throws IOException {
        Log.d(logTag, "Saving project " + project.getName());
        // Writes through FileManager's project output stream. OutputStreamWriter uses the
        // platform's default charset.
        OutputStream stream = FileManager.INSTANCE.openProjectOutputStream(project.getName(), "elleren.project");
        String projectText = createGson().toJson(project);
        OutputStreamWriter writer = new OutputStreamWriter(stream);
        writer.write(projectText);
        writer.close();
    }

    private static Gson createGson() {
        // Reading and writing share this builder, so both use the same Gson settings.
        GsonBuilder builder = new GsonBuilder();
        return builder.setPrettyPrinting().create();
    }

    public static void resetSyncState() {
    }

    public static void resetDefinitionCache() {
    }

    @Override
    public final void onSignatureReceived(String signature) {
        Log.d(logTag, "Received signature: \"" + signature + "\"");
        // The controller may pad the signature with NULs, so they are removed before any
        // comparison: "ABC\0\0" becomes "ABC".
        signature = signature.replace("\0", "");
        this.initStatus = InitState.AWAITING_DEFINITION;
        this.signature = signature;
        signatureProjectNames.clear();
        for (Project project : findProjectsBySignature(signature)) {
            signatureProjectNames.add(project.getName());
        }
        // Unlike findProjectsBySignature, this check ignores case. A matching current project is
        // signalled as initialised without any definition lookup.
        if (currentProject != null && currentProject.getSignature() != null && currentProject.getSignature().equalsIgnoreCase(signature)) {
            DebugLog.getInstance().debug("Current project matches this signature, so signal init immediately");
            currentProject.scheduleProjectInitialisedEvent();
        } else {
            // getDefinition may rescan every ini file before returning null.
            String path = definitionCache.getDefinition(signature);
            if (path != null) {
                Log.d(logTag, "found definition locally for: \"" + signature + "\"");
                this.definitionPath = path;
                this.currentProject.scheduleProjectInitialisedEvent();
                this.initStatus = InitState.DEFINITION_FOUND;
            } else {
                Log.d(logTag, "looking on server for definition for: \"" + signature + "\"");

                ProgressListener progressListener = ProgressListenerFactory.INSTANCE.createProgressListener();
                progressListener.startStep("Finding suitable definition file");
                // The outer listener covers the whole search and the nested step tracks the
                // download. DefinitionFetchListener gets the outer one so it can finish it.
                ProgressListener fetchProgress = progressListener.nextStep();
                definitionCache.fetchDefinition(signature, fetchProgress, new DefinitionFetchListener(this, progressListener, signature));
            }
        }
    }

    /* Actions triggered for user choice */
    public final void sendDefinitionImportAction() {
        File definitionFile = new File(definitionPath);
        // The proposed project name is the definition file name without ".ini", matched
        // case-insensitively.
        String projectName = definitionFile.getName().replaceAll("(?i)\\.ini", "");
        DialogLauncher.show(NewFirmwareDialog.newInstance(projectName));
    }

    public final void createProjectFromDefinition(String projectName) {
        this.definitionDownloadPending = false;
        // Uses definitionPath and signature from the last onSignatureReceived, then switches to
        // the new project.
        Project project = createProject(definitionPath, projectName, signature);
        setCurrentProject(project);
    }

    public final void sendSelectProjectAction() {
        this.definitionDownloadPending = true;
        // The choice dialog is given the last signature and the current project's name, so
        // currentProject must already be set.
        DialogLauncher.show(ProjectChoiceDialog.newInstance(this.signature, this.currentProject.getName()));
    }

    public final void sendDemoCreatedAction() {
        if (demoProjectCreated) {
            DialogLauncher.show(new DemoProjectCreatedDialog());
            // Reset after showing, so the notice appears once per demo project created.
            demoProjectCreated = false;
        }
    }

    /** Shows the notice the project load left pending, once a screen is up to show it. */
    public final void refresh() {
        sendDemoCreatedAction();
    }

    public final void onProjectInitialised(Project initialisingProject) {
        ElleRenApplication.sendBroadcastAction("com.elleren.BROADCAST_ACTION_PROJECT_INITIALISE_COMPLETE");

        // True only when the project's signature equals the last received one exactly. Before any
        // signature arrives, equals(null) gives false.
        boolean definitionMatch = initialisingProject.getSignature().equals(this.signature);
        BooleanEvent event = new BooleanEvent(initialisingProject, definitionMatch);
        EventBus.INSTANCE.post(event);
    }

    public final void sendMatchingProjectsAction() {
        // With no project matching the last signature, the "no suitable projects" dialog is shown
        // instead of a list.
        if (signatureProjectNames.size() > 0) {
            DialogLauncher.show(ProjectListDialog.newInstance(signatureProjectNames, R.string.available_projects_matching_signature));
        } else {
            DialogLauncher.show(new NoSuitableProjectsDialog());
        }
    }
}
