/*
 * Tests the definition parser in three ways: on the bundled DTA definition with its companion
 * files, on #if/#elif/#else branches chosen by flags, and on malformed lines. The read helper
 * parses text from memory into a fresh config named main and returns it, so each case starts
 * clean. Problems are collected on the config rather than thrown, so parsing continues past bad
 * lines and the tests read the problems back afterwards.
 */
package com.elleren.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elleren.ElleRenApplication;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.Table3D;
import com.elleren.ecu.ChannelDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.file_io.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DefinitionParserTest {

    /**
     * Each flag passed in is entered in the map with itself as its value; with no flags the map is
     * empty.
     */
    private static EcuConfig read(String text, String... flags) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String flag : flags) {
            map.put(flag, flag);
        }
        EcuConfig ecu = new EcuConfig("main");
        // t.ini is only the name passed to the parser for this in-memory text.
        new DefinitionParser().read(ecu, "t.ini", new BufferedReader(new StringReader(text)), map);
        return ecu;
    }

    @Test
    public void bundledDefinitionParsesWithoutProblems() throws Exception {
        // Copies the bundled definitions into the app's ini folder, because the parse calls below
        // name their files without a path.
        FileManager.copyAssetsToDirectory("ini", FileManager.getOrCreateDir("ini"));
        DefinitionParser parser = new DefinitionParser();
        // parse creates the config. The two parseFile calls add to that same config, and menus are
        // added only after all three files have been read.
        EcuConfig ecu = parser.parse("DTA.ini", "main", null);
        parser.parseFile(ecu, "AndroidSensors.ini", null);
        parser.parseFile(ecu, "custom.ini", null);
        parser.addMenus(ecu);

        // An empty Arrays.asList() equals any empty list, so this asserts that no problems were
        // recorded.
        assertEquals(Arrays.asList(), ecu.getProblems());
        String app = ElleRenApplication.getInstance().getPackageManager()
                .getPackageInfo(ElleRenApplication.getInstance().getPackageName(), 0).versionName;
        // The protocol read from the definition is expected to equal the installed app's
        // versionName.
        assertEquals(app, ecu.getProtocol());
        assertTrue(ecu.getPageSize() <= 22);
        for (String name : new String[] {"secl", "RPM", "MAP", "CLT", "MAT", "TPS", "O2", "lambda", "timeNow"}) {
            assertNotNull(name, ecu.findChannel(name));
        }
        assertEquals(1, ecu.getBlockCount());
        assertNotNull(ecu.getTpsMinVariable());
        assertNotNull(ecu.getTpsMaxVariable());
        assertNotNull(ecu.findVariable("reqFuel"));
        assertEquals(1, ((EnumParameter) ecu.findVariable("nInjectors")).getBaseValue());
        assertEquals(8, ((Table3D) ecu.findVariable("veTable")).getYSize());
        assertEquals(Arrays.asList(), ecu.findTableDefinition("veTableTbl").validate());
        assertEquals("TPS", ecu.findAssetByName("throttleGauge").getChannelName());
        assertEquals("CLT", ecu.findAssetByName("cltGauge").getChannelName());
        assertEquals(4, ecu.getAssets().getIndicatorList().size());
        assertNotNull(ecu.lastMenuItem());
        // every log entry resolves to a channel, as the loggers read each one
        ecu.layoutChannels();
        for (ChannelDef def : ecu.getOutputChannels()) {
            assertNotNull(def.getName(), def.getVariable());
        }
    }

    /**
     * In the text below, a is under #if A, b is under #elif B with a nested #if A holding n, and c
     * is under #else.
     */
    @Test
    public void conditionalBranchesFollowTheFlags() throws Exception {
        String text = "[OutputChannels]\nochBlockSize = 4\n"
                + "#if A\n a = scalar, U08, 0, \"\", 1, 0\n"
                + "#elif B\n b = scalar, U08, 1, \"\", 1, 0\n"
                + "  #if A\n n = scalar, U08, 2, \"\", 1, 0\n  #endif\n"
                + "#else\n c = scalar, U08, 3, \"\", 1, 0\n#endif\n";
        // With A and B both set, the first true branch, #if A, is taken, so b under #elif is
        // skipped.
        EcuConfig both = read(text, "A", "B");
        assertNotNull(both.findChannel("a"));
        assertNull(both.findChannel("b"));
        EcuConfig onlyB = read(text, "B");
        assertNotNull(onlyB.findChannel("b"));
        // With only B set, the nested #if A is false, so n is absent, and #else is not taken.
        assertNull(onlyB.findChannel("n"));
        assertNull(onlyB.findChannel("c"));
        // getTags lists just B for this parse.
        assertEquals(Arrays.asList("B"), onlyB.getTags());
        EcuConfig none = read(text);
        assertNotNull(none.findChannel("c"));
        assertNull(none.findChannel("a"));
        // With no flags only #else is taken. No problems means the nested #if/#endif inside the
        // skipped branch still balances.
        assertTrue(none.getProblems().isEmpty());
    }

    @Test
    public void malformedLinesAreReportedWithTheirLineNumbers() throws Exception {
        EcuConfig ecu = read("[OutputChannels]\nochBlockSize = 4\n"
                + "RPM = scalar, U16, two, \"rpm\", 1, 0\n"
                + "MAP = scalar, U16\n"
                + "#else\n"
                + "TPS = scalar, U08, 2, \"%\", 1, 0\n"
                + "[Nowhere]\n");
        List<ParseProblem> problems = ecu.getProblems();
        assertEquals(4, problems.size());
        assertEquals(3, problems.get(0).getLineNo());
        assertEquals("RPM", problems.get(0).getField());
        assertEquals(4, problems.get(1).getLineNo());
        assertEquals("#else", problems.get(2).getField());
        assertEquals(7, problems.get(3).getLineNo());
        // TPS is still defined, showing that the earlier bad lines did not stop parsing.
        assertNotNull(ecu.findChannel("TPS"));
    }
}
