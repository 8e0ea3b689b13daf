package com.elleren.project;

import com.elleren.channel.PagedChannel;
import com.elleren.channel.Scalar;
import com.elleren.channel.Table3D;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileManager;
import com.elleren.msq.MsqLoader;
import com.elleren.msq.MsqWriter;
import com.elleren.ui.TuneFileFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MountedStorageApp.class)
public class TuneFileTest {

    @Test
    public void tuneRoundTripsThroughMsqWriterAndLoader() throws Exception {
        EcuConfig main = ProjectManagerTest.loadedProject().getECUDefinitionProvider().getDefinition("main");
        Scalar scalar = null;
        Table3D table = null;
        for (PagedChannel channel : main.getVariables()) {
            if (scalar == null && channel instanceof Scalar && channel.isEditable()) {
                scalar = (Scalar) channel;
            }
            if (table == null && channel instanceof Table3D && channel.isEditable() && ((Table3D) channel).getYSize() > 1) {
                table = (Table3D) channel;
            }
        }
        assertNotNull(scalar);
        assertNotNull(table);
        scalar.setValue(scalar.getValue() == 1f ? 2f : 1f);
        float scalarValue = scalar.getValue();
        int x = table.getXSize() - 1;
        int y = table.getYSize() - 1;
        table.setCellValueRaw(x, y, table.valueAt(x, y) == 1f ? 2f : 1f);
        float cellValue = table.valueAt(x, y);

        String file = FileManager.getProjectFile("DTA", "roundtrip.msq").getAbsolutePath();
        new MsqWriter(new com.elleren.msq.ProgressListener() {
            public void onProgress(int progress) {
            }
        }, "1.0", main).writeSynchronized(file, ProjectSyncController.getLock());
        assertTrue(new java.io.File(file).length() > 0);

        scalar.setValue(scalarValue + 1);
        table.setCellValueRaw(x, y, cellValue + 1);
        new MsqLoader("roundtrip.msq", main).load(TuneFileFactory.INSTANCE.createProgressListener(), ProjectSyncController.getLock());

        assertEquals(scalarValue, scalar.getValue(), 0.001f);
        assertEquals(cellValue, table.valueAt(x, y), 0.001f);
    }
}
