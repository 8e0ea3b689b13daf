/*
 * Loads and saves a project's dashboard pages as JSON and holds one controller in a static cache
 * across fragment recreation. loadDashboard first reuses the cached controller when the caller's
 * token matches the one from the last cacheDashboardSet. Failing that it reads the project's saved
 * page files, and when there are none it reads the pages bundled in the app's assets and saves
 * them right away. Every read and write uses the same Gson setup, so component subtypes round-trip
 * through a "$type" field. Each load clears the cache, so a token works for one load only.
 */
package com.elleren.dashboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.controller.DashboardController;
import com.elleren.dashboard.controller.DashboardPage;
import com.elleren.dashboard.persistence.ButtonComponentModel;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.dashboard.persistence.GaugeComponentModel;
import com.elleren.dashboard.persistence.HistogramComponentModel;
import com.elleren.dashboard.persistence.IndicatorComponentModel;
import com.elleren.debuglog.DebugLog;
import com.elleren.file_io.FileManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

final public class DashboardPersistence {
    /**
     * Token from the latest cacheDashboardSet call; it matches only that call's controller.
     */
    private static String dashboardToken;
    /**
     * Controller held between cacheDashboardSet and the next loadDashboard, which returns it on a
     * token match.
     */
    private static DashboardController currentDashboard;

    private DashboardPersistence() {
    }

    public static DashboardController loadDashboard(String projectName, Context context, final String dbsToken) throws DashboardException {
        // A null token, or one from an older cache call, falls through to loading from files.
        DashboardController dbs = dbsToken != null && dbsToken.equals(dashboardToken) ? currentDashboard : null;

        if (dbs == null) {
            //Load the dashboard file
            dbs = loadDashboardsFromStorage();
            if (dbs == null) {
                //Load the dashboards from the start
                dbs = loadBundledDashboards(context);

                //Now we need to save the dashboards so we have the correct form
                saveDashboards(projectName, dbs);
            }
        }
        // Cleared on every path, so the same token cannot fetch this instance twice.
        currentDashboard = null;
        return dbs;
    }

    private static Gson createJsonParser() {
        // Each component is written with a "$type" field holding its subtype label, the class's
        // simple name by default. Reading maps that label back to one of the four registered
        // classes, so a new component model must be registered here to load.
        final RuntimeTypeAdapterFactory<ComponentModelBase> componentTypeFactory = RuntimeTypeAdapterFactory
                .of(ComponentModelBase.class, "$type")
                .registerSubtype(GaugeComponentModel.class)
                .registerSubtype(IndicatorComponentModel.class)
                .registerSubtype(HistogramComponentModel.class)
                .registerSubtype(ButtonComponentModel.class);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(componentTypeFactory);
        // Pretty printing makes the saved files indented, readable JSON.
        return builder.setPrettyPrinting().create();
    }


    public static void saveDashboards(String projectName, DashboardController dbs) {
        DebugLog.getInstance().debug("Persisting dashboard set");
        //Save the dashboards
        ArrayList<DashboardModel> models = new ArrayList<DashboardModel>();

        Gson parser = createJsonParser();
        int i;

        //First build up a list of the models
        for (DashboardPage page : dbs.getPortraitPages()) {
            // Portrait pages are written first, then landscape, and the file index keeps that
            // order.
            models.add(page.toModel());
        }

        for (DashboardPage page : dbs.getLandscapePages()) {
            models.add(page.toModel());
        }

        //Generate the list of files to remove
        List<String> fileNamesToDelete = FileManager.INSTANCE.listDashboards(ElleRenApplication.getCurrentProject().getName());
        String fname;
        i = 0;
        for (DashboardModel model : models) {
            String json = parser.toJson(model);
            // Files are numbered from 0 in page order. For example 3 portrait and 2 landscape
            // pages give 0.msdash to 4.msdash, and a leftover 5.msdash from an earlier save stays
            // in the delete list.
            fname = i++ + ".msdash";
            fileNamesToDelete.remove(fname);
            try {
                OutputStream output = FileManager.INSTANCE.openProjectFileStream(projectName, "dashboards", fname);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output);
                outputStreamWriter.write(json);
                // Closing the writer flushes the JSON to the file.
                outputStreamWriter.close();
            }
            catch (IOException e) {
                // The page stays only in memory, so the user is told it was not saved
                e.printStackTrace();
                // A failed page is reported but the loop goes on, so later pages are still
                // written.
                Toast.makeText(ElleRenApplication.getInstance(), "Dashboard could not be saved!", Toast.LENGTH_LONG).show();
            }
        }
        //Delete the dashboard files that were not written above
        FileManager.INSTANCE.deleteFiles(fileNamesToDelete, "Projects/" + ElleRenApplication.getCurrentProject().getName() + "/dashboards");
    }

    private static DashboardController loadDashboardsFromStorage() throws DashboardException {
        DebugLog.getInstance().debug("Loading dashboard set");
        //Load the dashboards
        ArrayList<DashboardModel> models = new ArrayList<DashboardModel>();
        DashboardController result = null;

        Gson parser = createJsonParser();
        // Every listed file is read; the first that fails aborts the whole load.
        for (String fname : FileManager.INSTANCE.listDashboards(ElleRenApplication.getCurrentProject().getName())) {
            DebugLog.getInstance().debug("Loading dashboard file: " + fname);
            try {
                DashboardModel model = parser.fromJson(ElleRenApplication.getCurrentProject().getDashboardReader(fname), DashboardModel.class);
                models.add(model);
            }
            catch (FileNotFoundException e) {
                DebugLog.getInstance().error("FileNotFoundException loading dashboard: " + fname);
                // The FileNotFoundException cause is what makes DashboardFragment show its file
                // access message.
                throw new DashboardException(e);
            }
            catch (JsonSyntaxException e) {
                DebugLog.getInstance().error("JsonSyntaxException loading dashboard: " + fname);
                throw new DashboardException(e);
            }
            catch (JsonIOException e) {
                DebugLog.getInstance().error("JsonIOException loading dashboard: " + fname);
                throw new DashboardException(e);
            }
        }
        // No files gives null rather than an empty controller, so loadDashboard falls back to the
        // bundled pages.
        if (models.size() > 0) {
            result = new DashboardController();
            for (DashboardModel model : models) {
                // Null models are skipped; the other files still become pages.
                if (model != null) {
                    result.addPage(model);
                }
            }
        }
        return result;
    }

    private static DashboardController loadBundledDashboards(Context context) throws DashboardException {
        try {
            Gson parser = createJsonParser();
            DashboardController dashboardSet = new DashboardController();
            AssetManager aManager = context.getAssets();
            // Each asset in the folder becomes one page, in the order the asset manager lists
            // them.
            for (String filename : aManager.list("bundled_dashboards_phone")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(aManager.open("bundled_dashboards_phone/" + filename)));
                dashboardSet.addPage(parser.fromJson(reader, DashboardModel.class));
            }

            return dashboardSet;
        }
        catch (IOException e) {
            // Any asset read failure gives null instead of a partial set.
            return null;
        }
    }

    public static String cacheDashboardSet(DashboardController dbSet) {
        // Random token taken from the bits of a random double, written as hex; the lookup in
        // loadDashboard compares it only by equality.
        dashboardToken = Long.toHexString(Double.doubleToLongBits(Math.random()));
        currentDashboard = dbSet;
        return dashboardToken;
    }
}
