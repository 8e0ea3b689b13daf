/*
 * Turns a definition file into the contents of an EcuConfig. parseFile opens the file through the
 * current project and hands a reader to read. read tokenizes each line, keeps open #if frames on
 * the toggles stack and sends each live entry to a handler chosen by the current section. Parse
 * state (section, page, gauge category, last setting selector) lives in instance fields that read
 * resets, so one parser handles one file at a time. Handlers throw on bad entries, and read turns
 * each throw into a ParseProblem for that line; addMenus is a separate step that inspects the
 * finished config.
 */
package com.elleren.parser;

import com.elleren.ElleRenApplication;
import com.elleren.IniGaugeField;
import com.elleren.channel.EnumParameter;
import com.elleren.channel.Scalar;
import com.elleren.channel.Table3D;
import com.elleren.controls.SettingSelector;
import com.elleren.ecu.ControllerCommand;
import com.elleren.ecu.DialogDef;
import com.elleren.ecu.EcuConfig;
import com.elleren.ecu.MenuDef;
import com.elleren.ecu.Page;
import com.elleren.ecu.SettingOption;
import com.elleren.ecu.table.TableDefinition;
import com.elleren.file_io.FileManager;
import com.elleren.parser.tokenizer.LineTokenizer;
import com.elleren.project.persisted.Project;
import com.elleren.status.AssetEntry;
import com.elleren.status.StatusColor;
import com.elleren.ui.progress.ProgressListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an EcuConfig from a definition file: "[Section]" headers, then "name = field, field, ..."
 * entries read by position, with "#if FLAG / #elif / #else / #endif" against the project's flags.
 * Problems are listed on the config as ParseProblems; the rest of the file is still read.
 */
public final class DefinitionParser {

    /**
     * These are the only section names accepted, and List.contains matches them case-sensitively.
     */
    private static final List<String> SECTIONS = Arrays.asList("Header", "OutputChannels", "Datalog", "Constants",
            "TableEditor", "GaugeConfigurations", "FrontPage", "Menu", "UserDefined", "ControllerCommands");

    private final LineTokenizer tokenizer = new LineTokenizer();
    /**
     * Stack of open #if frames, innermost last; an entry is read only when every frame is enabled.
     */
    private final ArrayList<ToggleState> toggles = new ArrayList<ToggleState>();
    /**
     * Flag names from the project's ECU specifics; only whether a key is present matters.
     */
    private Map<String, String> flags;
    private EcuConfig ecu;
    private String fileName;
    /**
     * Holds "" before any header and null after an unknown header.
     */
    private String section;
    /**
     * Current Constants page, 1-based; 0 means no page entry has been seen yet, which rejects
     * plain constants.
     */
    private int page;
    /**
     * Category given to each following gauge until the next gaugeCategory; null before the first
     * one.
     */
    private String gaugeGroup;
    /**
     * Last settingSelector read; each following settingOption joins it.
     */
    private SettingSelector selector;

    public EcuConfig parse(String file, String namespace, ProgressListener listener) throws IOException {
        EcuConfig config = new EcuConfig(namespace);
        parseFile(config, file, listener);
        return config;
    }

    /**
     * The file is looked up in the current project's folder, then in the common ini folder.
     */
    public void parseFile(EcuConfig config, String file, ProgressListener listener) throws IOException {
        Project project = ElleRenApplication.getCurrentProject();
        InputStream in = project.getProjectDefinitionFile(file);
        // A file that cannot be found ends the parse with FileNotFoundException rather than a
        // recorded problem.
        if (in == null) {
            throw new FileNotFoundException(file);
        }
        BufferedReader reader = FileManager.wrapReader(in);
        // The reader is closed even when read throws an IOException.
        try {
            read(config, file, reader, project.getECUSpecifics().getFlags());
        } finally {
            reader.close();
        }
    }

    /**
     * Adds a Tools menu naming the app's own tuning forms; the required-fuel and TPS forms only
     * when the definition holds their constants.
     */
    public void addMenus(EcuConfig config) {
        // Inspects the parsed variables, so it belongs after parsing; special_rtc is always added,
        // and always last.
        MenuDef tools = new MenuDef("tools", "Tools");
        if (config.findVariable("reqFuel") != null) {
            tools.add("special_reqfuel");
        }
        if (config.getTpsMinVariable() != null && config.getTpsMaxVariable() != null) {
            tools.add("special_tps");
        }
        tools.add("special_rtc");
        config.addMenuItem(tools);
    }

    /**
     * Every field of parse state is reset first, so the parser can be reused; lineNo counts from
     * 1.
     */
    void read(EcuConfig config, String file, BufferedReader reader, Map<String, String> flags) throws IOException {
        this.ecu = config;
        this.fileName = file;
        this.flags = flags;
        toggles.clear();
        section = "";
        page = 0;
        gaugeGroup = null;
        selector = null;
        int lineNo = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            TokenList tokens = tokenizer.tokenize(line);
            // Lines for which the tokenizer yields no tokens are skipped but still counted.
            if (tokens.isEmpty()) {
                continue;
            }
            try {
                // Directives are handled even inside disabled branches so that nesting stays
                // balanced; entries are read only when all frames are live.
                if (tokens.get(0).type == 4) {
                    directive(tokens);
                } else if (isLive()) {
                    entry(tokens);
                }
            } catch (IndexOutOfBoundsException e) {
                problem(Severity.ERROR, line, lineNo, tokens, "too few fields");
            } catch (RuntimeException e) {
                // Any other failure becomes an error for this line, and the loop carries on with
                // the next line.
                problem(Severity.ERROR, line, lineNo, tokens, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        // Unclosed frames give a single problem at the last line read, however many frames remain
        // open.
        if (!toggles.isEmpty()) {
            ecu.addProblem(new ParseProblem(Severity.ERROR, file, "", lineNo, "#endif", "missing #endif"));
        }
    }

    private void problem(Severity severity, String line, int lineNo, TokenList tokens, String message) {
        // Field 0, the entry or directive word, names the problem.
        ecu.addProblem(new ParseProblem(severity, fileName, line, lineNo, tokens.getStringValue(0), message));
    }

    private boolean isLive() {
        for (ToggleState toggle : toggles) {
            if (!toggle.enabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * A flag counts as set when its key is present, whatever its value; only flags found set are
     * recorded as tags on the config, and with null flags nothing is set.
     */
    private boolean isSet(String flag) {
        boolean set = flags != null && flags.containsKey(flag);
        if (set) {
            ecu.addTag(flag);
        }
        return set;
    }

    private void directive(TokenList tokens) {
        String word = tokens.getStringValue(0);
        if (word.equals("#if")) {
            // Each #if opens a frame that is enabled only when its flag is set.
            toggles.add(new ToggleState(this, isSet(tokens.getStringValue(1))));
        } else if (word.equals("#elif")) {
            // #elif switches the frame on only when it is off and its flag is set; when the frame
            // is on, isSet is never called and no tag is added. Example: #if A (unset) gives off,
            // #elif B (set) gives on, and #else then gives off.
            ToggleState top = top(word);
            top.setActive(!top.isActive() && isSet(tokens.getStringValue(1)));
        } else if (word.equals("#else")) {
            ToggleState top = top(word);
            // #else inverts the frame.
            top.setActive(!top.isActive());
        } else if (word.equals("#endif")) {
            // Called only for its check that a frame is open before popping it.
            top(word);
            toggles.remove(toggles.size() - 1);
        } else {
            // An unknown directive leaves the frame stack unchanged and is recorded as a problem.
            throw new IllegalArgumentException("unknown directive " + word);
        }
    }

    private ToggleState top(String word) {
        if (toggles.isEmpty()) {
            // read records this as an error on the directive's line.
            throw new IllegalStateException(word + " without #if");
        }
        return toggles.get(toggles.size() - 1);
    }

    private void entry(TokenList tokens) {
        Token first = tokens.get(0);
        if (first.type == 8) {
            // A header switches the section. An unknown name records one error for the header,
            // then sets null, so later entries are skipped silently until a known header.
            section = SECTIONS.contains(first.stringValue) ? first.stringValue : null;
            if (section == null) {
                throw new IllegalArgumentException("unknown section " + first.stringValue);
            }
            return;
        }
        if (section == null) {
            return;
        }
        // Every entry must start with a name token.
        if (first.type != 1) {
            throw new IllegalArgumentException("name expected");
        }
        String name = first.stringValue;
        if (section.equals("Header")) {
            header(name, tokens);
        } else if (section.equals("OutputChannels")) {
            outputChannel(name, tokens);
        } else if (section.equals("Datalog")) {
            // Datalog entries use fields 1 to 4; the entry name is not passed on.
            ecu.addOutputChannel(text(tokens, 1), text(tokens, 2), text(tokens, 3), text(tokens, 4));
        } else if (section.equals("Constants")) {
            constant(name, tokens);
        } else if (section.equals("TableEditor")) {
            table(name, tokens);
        } else if (section.equals("GaugeConfigurations")) {
            gauge(name, tokens);
        } else if (section.equals("FrontPage")) {
            ecu.getAssets().getIndicatorList().add(new StatusColor(ecu, text(tokens, 1), text(tokens, 2),
                    text(tokens, 3)).withColor(text(tokens, 4)));
        } else if (section.equals("Menu")) {
            // A menu entry opens a MenuDef; any other name adds its field 1 to the last one.
            if (name.equals("menu")) {
                ecu.addMenuItem(new MenuDef(text(tokens, 1), text(tokens, 2)));
            } else {
                ecu.lastMenuItem().add(text(tokens, 1));
            }
        } else if (section.equals("UserDefined")) {
            if (name.equals("dialog")) {
                ecu.addDialog(new DialogDef(text(tokens, 1), text(tokens, 2)));
            } else if (name.equals("slider")) {
                ecu.lastDialog().addSlider(text(tokens, 1));
            } else if (name.equals("settingSelector")) {
                selector = new SettingSelector(text(tokens, 1), new ArrayList<SettingOption>());
                ecu.lastDialog().add(selector);
            } else if (name.equals("settingOption")) {
                // Fields from 2 on are name/number pairs kept in file order: "Lean", a, 1, b, 2
                // gives {a=1.0, b=2.0}. An odd pair count reads past the end, so the option is not
                // added; before any settingSelector, selector is null and the entry fails as a
                // problem.
                Map<String, Float> settings = new LinkedHashMap<String, Float>();
                for (int i = 2; i < tokens.size(); i += 2) {
                    settings.put(text(tokens, i), tokens.getFloatValue(i + 1));
                }
                selector.getOptions().add(new SettingOption(text(tokens, 1), settings));
            } else {
                // Any other name puts its field 1 on the last dialog.
                ecu.lastDialog().add(text(tokens, 1));
            }
        } else if (section.equals("ControllerCommands")) {
            ecu.addControllerCommand(new ControllerCommand(name, text(tokens, 1)));
        } else {
            // Reached only while section is "", that is, for entries before the first header.
            throw new IllegalArgumentException("entry outside a section");
        }
    }

    private void header(String name, TokenList tokens) {
        String value = text(tokens, 1);
        if (name.equals("signature")) {
            ecu.setEcuSignature(value);
        } else if (name.equals("version")) {
            ecu.setProtocol(value);
        } else if (name.equals("queryCommand")) {
            ecu.setQueryPrefix(value);
        } else if (name.equals("endianness")) {
            // Any value other than "big" makes setBigEndian false.
            ecu.setBigEndian(value.equals("big"));
        } else if (name.equals("blockingFactor")) {
            ecu.setBlockingFactor(number(tokens, 1));
        } else {
            throw new IllegalArgumentException("unknown entry " + name);
        }
    }

    private void outputChannel(String name, TokenList tokens) {
        if (name.equals("ochGetCommand")) {
            ecu.setRealtimeCommand(text(tokens, 1));
        } else if (name.equals("ochBlockSize")) {
            ecu.allocatePages(number(tokens, 1));
        } else if (tokens.get(1).type == 3) {
            String expression = text(tokens, 1);
            ecu.addDerived(name, expression.substring(1, expression.length() - 1).trim());
        } else if (text(tokens, 1).equals("scalar")) {
            // Fields 2 and 4 to 6 are passed as text; field 3 must be a number.
            ecu.addChannel(name, text(tokens, 2), number(tokens, 3), text(tokens, 4), text(tokens, 5), text(tokens, 6));
        } else if (text(tokens, 1).equals("bits")) {
            // Field 4 must be a [..] shape token.
            ecu.addBitChannel(name, text(tokens, 2), number(tokens, 3), shape(tokens, 4));
        } else {
            throw new IllegalArgumentException("unknown channel kind " + text(tokens, 1));
        }
    }

    private void constant(String name, TokenList tokens) {
        if (name.equals("nPages")) {
            ecu.allocateBlocks(number(tokens, 1));
        } else if (name.equals("pageSize")) {
            // Field i sizes block i - 1, so pageSize = 288, 64 sets block 0 to 288 and block 1 to
            // 64.
            for (int i = 1; i < tokens.size(); i++) {
                ecu.allocateBlock(i - 1, number(tokens, i));
            }
        } else if (name.equals("page")) {
            page = number(tokens, 1);
            // Pages are 1-based and must lie within getBlockCount.
            if (page < 1 || page > ecu.getBlockCount()) {
                throw new IllegalArgumentException("no page " + page);
            }
        } else if (name.startsWith("page") || name.equals("burnCommand") || name.equals("crc32CheckCommand")) {
            for (int i = 1; i < tokens.size(); i++) {
                pageCommand(name, ecu.getRamBlocks()[i - 1], text(tokens, i));
            }
        } else if (page == 0) {
            throw new IllegalArgumentException("constant before page");
        } else if (text(tokens, 1).equals("bits")) {
            EnumParameter parameter = new EnumParameter(ecu, name, page, text(tokens, 2), number(tokens, 3));
            // The shape "[2:4]" loses its brackets and splits on ':' into offset 2 and high bit 4.
            String[] bits = shape(tokens, 4).replaceAll("[\\[\\]]", "").split(":");
            parameter.setBitOffset(Integer.parseInt(bits[0]));
            parameter.setHighBit(Integer.parseInt(bits[1]));
            parameter.setLabel(text(tokens, 5));
            int firstLabel = 6;
            // An optional number at field 6 is the base value; every field after it, or from field
            // 6 when it is absent, is an option label.
            if (tokens.size() > firstLabel && tokens.get(firstLabel).type == 7) {
                parameter.setBaseValue(number(tokens, firstLabel++));
            }
            String[] texts = new String[tokens.size() - firstLabel];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = text(tokens, firstLabel + i);
            }
            parameter.setLabels(texts);
            ecu.addVariable(parameter);
        } else {
            boolean array = text(tokens, 1).equals("array");
            if (!array && !text(tokens, 1).equals("scalar")) {
                throw new IllegalArgumentException("unknown constant kind " + text(tokens, 1));
            }
            // An array carries its shape at field 4, which moves the label and all later fields
            // one place to the right.
            int labelIndex = array ? 5 : 4;
            Scalar scalar;
            if (array) {
                Table3D table = new Table3D(ecu, name, text(tokens, labelIndex + 1), text(tokens, labelIndex + 2), page, text(tokens, 2),
                        number(tokens, 3));
                // A "[16x12]" shape gives 16 by 12, and "[8]" gives 8 by 1.
                String[] size = shape(tokens, 4).replaceAll("[\\[\\]]", "").split("x");
                table.setXSize(Integer.parseInt(size[0]));
                table.setYSize(size.length > 1 ? Integer.parseInt(size[1]) : 1);
                scalar = table;
            } else {
                scalar = new Scalar(ecu, name, text(tokens, labelIndex + 1), text(tokens, labelIndex + 2), page, text(tokens, 2),
                        number(tokens, 3));
            }
            // Both kinds then take the label, limits at label + 3 and label + 4, and a numeric
            // precision at label + 5.
            scalar.setLabel(text(tokens, labelIndex));
            scalar.setLimits(text(tokens, labelIndex + 3), text(tokens, labelIndex + 4));
            scalar.setPrecision(number(tokens, labelIndex + 5));
            ecu.addVariable(scalar);
        }
    }

    /**
     * Applies one command string to one block: pageIdentifier is stored as text, and the others
     * are parsed into the block's command objects.
     */
    private static void pageCommand(String name, Page block, String command) {
        if (name.equals("pageIdentifier")) {
            block.setPageIdentifier(command);
        } else if (name.equals("pageActivate")) {
            block.getActivateCommand().parse(command);
        } else if (name.equals("pageReadCommand")) {
            block.getReadWholeCommand().parse(command);
        } else if (name.equals("pageValueWrite")) {
            block.getWriteValueCommand().parse(command);
        } else if (name.equals("pageChunkWrite")) {
            block.getWriteChunkCommand().parse(command);
        } else if (name.equals("burnCommand")) {
            block.getBurnCommand().parse(command);
        } else if (name.equals("crc32CheckCommand")) {
            block.getVerifyCommand().parse(command);
        } else {
            throw new IllegalArgumentException("unknown entry " + name);
        }
    }

    private void table(String name, TokenList tokens) {
        if (name.equals("table")) {
            // TableDefinition receives fields 1, 3 and 2 in that order, then numeric field 4.
            ecu.addTableDefinition(new TableDefinition(text(tokens, 1), text(tokens, 3), text(tokens, 2),
                    number(tokens, 4), ecu));
        } else if (name.equals("xBins")) {
            // Bins entries go to the last table definition, so they must follow their table entry.
            ecu.lastTableDefinition().setXBins(text(tokens, 1), text(tokens, 2));
        } else if (name.equals("yBins")) {
            ecu.lastTableDefinition().setYBins(text(tokens, 1), text(tokens, 2));
        } else if (name.equals("zBins")) {
            ecu.lastTableDefinition().setZBinsName(text(tokens, 1));
        } else {
            throw new IllegalArgumentException("unknown entry " + name);
        }
    }

    private void gauge(String name, TokenList tokens) {
        if (name.equals("gaugeCategory")) {
            // Only sets the category for later gauges and adds no gauge itself.
            gaugeGroup = text(tokens, 1);
            return;
        }
        // Field positions come from the IniGaugeField codes; fields 10 and 11 must be numbers.
        ecu.getAssets().getEntries().add(new AssetEntry(ecu, name,
                text(tokens, IniGaugeField.INI_GAUGE_VAR.getCode()),
                text(tokens, IniGaugeField.INI_GAUGE_TITLE.getCode()),
                text(tokens, IniGaugeField.INI_GAUGE_UNITS.getCode()),
                text(tokens, IniGaugeField.INI_GAUGE_RANGE_LOWER.getCode()),
                text(tokens, IniGaugeField.INI_GAUGE_RANGE_UPPER.getCode()),
                number(tokens, 10), number(tokens, 11), gaugeGroup));
    }

    private static String text(TokenList tokens, int index) {
        return tokens.getStringValue(index);
    }

    private static int number(TokenList tokens, int index) {
        // Only type 7 tokens count as numbers; anything else becomes a problem that names the
        // field index.
        if (tokens.get(index).type != 7) {
            throw new IllegalArgumentException("field " + index + ": number expected");
        }
        return tokens.getIntValue(index);
    }

    private static String shape(TokenList tokens, int index) {
        // Only type 9 tokens are accepted as [..] shapes.
        if (tokens.get(index).type != 9) {
            throw new IllegalArgumentException("field " + index + ": [..] expected");
        }
        return tokens.getStringValue(index);
    }
}
