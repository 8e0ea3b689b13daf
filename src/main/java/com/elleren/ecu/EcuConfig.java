/*
 * Holds one controller definition together with its live data. The add methods fill
 * name-searchable registries of realtime channels, computed channels, paged variables, tables,
 * menus, dialogs and the other definition items. allocatePages must run before addChannel and
 * addBitChannel, because it creates the per-byte index those methods fill in. applyIncoming then
 * compares each received frame with the previous one, decodes only the channels whose bytes
 * changed, re-evaluates computed channels through an ordered queue and notifies updatables.
 * allocateBlocks and allocateBlock size the per-block value and shadow buffers, which
 * snapshotBuffer and restoreBuffer copy between.
 */
package com.elleren.ecu;

import android.util.Log;

import com.elleren.asset.AssetRegistry;
import com.elleren.binding.EcuListener;
import com.elleren.command3.CommandFormat;
import com.elleren.comms.Connection;
import com.elleren.channel.BitFieldChannel;
import com.elleren.channel.Channel;
import com.elleren.channel.ChannelBase;
import com.elleren.channel.ChannelComparator;
import com.elleren.channel.ComputedVariable;
import com.elleren.channel.NullChannel;
import com.elleren.channel.Observer;
import com.elleren.channel.PagedChannel;
import com.elleren.channel.ScaledChannel;
import com.elleren.channel.TimeChannel;
import com.elleren.channel.ValueChannel;
import com.elleren.channel.ValueLabel;
import com.elleren.ecu.lookup.OutputRegistry;
import com.elleren.ecu.table.Curve;
import com.elleren.ecu.table.GaugeLink;
import com.elleren.ecu.table.TableDefinition;
import com.elleren.parser.ParseProblem;
import com.elleren.project.ProjectController;
import com.elleren.status.AssetEntry;
import com.elleren.status.AssetFactory;
import com.elleren.status.StatusColorFactory;
import com.elleren.status.StatusColor;
import com.elleren.util.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class EcuConfig implements EcuListener {
    /**
     * Shared by all instances; getAndIncrement gives each new config a distinct id (0, 1, 2 and so
     * on), which describeInstance shows, even when configs are created on several threads.
     */
    private static final AtomicLong instanceCounter = new AtomicLong(0L);
    private static final String TAG = EcuConfig.class.getName();
    private final long instanceId;
    private final AssetRegistry assets;
    private final String name;
    private String protocol;
    private String ecuSignature;
    private Connection transport;
    private ArrayList<ValueChannel> channels;
    private ArrayList<ComputedVariable> computedChannels;
    private ArrayList<ChannelDef> outputChannels;
    private ArrayList<PagedChannel> variables;
    private ArrayList<NullChannel> tables;
    private ArrayList<ValueLabel> menus;
    private ArrayList<TableDefinition> tableDefinitions;
    private ArrayList<Curve> tableLinks;
    private ArrayList<String> tags;
    private ArrayList<MenuDef> menuItems;
    private ArrayList<ControllerCommand> controllerCommands;
    private ArrayList<DialogDef> dialogs;
    private ArrayList<LoggerDef> tabs;
    private ArrayList<Rule> rules;
    private ArrayList<GaugeLink> gaugeLinks;
    private final TimeChannel timeChannel;
    /**
     * The last realtime frame received. applyIncoming compares it with each new frame byte by byte
     * to find what changed, and allocatePages resizes it to the page size.
     */
    protected byte[] currentBytes;
    /**
     * Written by stageBytes while lock is held; it has the same length as currentBytes once
     * allocatePages has run.
     */
    byte[] pendingBytes;
    private ArrayList<String> extraNames;
    /**
     * Hold one byte array per block; shadowBuffer receives a copy of valueBuffer through
     * snapshotBuffer and gives it back through restoreBuffer.
     */
    private byte[][] valueBuffer;
    private byte[][] shadowBuffer;
    private Page[] ramBlocks;
    /**
     * The list object doubles as its own monitor: addUpdatable, removeUpdatable and the notify
     * loop in applyIncoming all synchronize on it.
     */
    private volatile ArrayList<Observer> updatables;
    /**
     * Computed channels waiting to be re-evaluated, ordered by ChannelComparator; because it is a
     * TreeSet, an entry the comparator sees as equal to one already queued is not added twice.
     */
    private TreeSet<ComputedVariable> dirtyQueue;
    /**
     * Subscribers of computed values, registered by resolveVariable; applyIncoming copies them
     * into dirtyQueue on every call, so they are re-evaluated on each frame.
     */
    private TreeSet<ComputedVariable> changedQueue;
    ArrayList<Observer> observers;
    private CommandFormat realtimeCommand;
    private final List<ParseProblem> problems;
    /**
     * For each byte offset of the realtime frame, the channels that cover that byte, in the order
     * they were registered. It stays null until allocatePages runs, so addChannel, addBitChannel,
     * applyIncoming and getChannelAt need that call first.
     */
    private ValueChannel[][] channelsByOffset;
    private ProjectController project;
    private int blockCount;
    private boolean needsRefresh;
    private boolean forceSend;
    private String queryPrefix;
    private String tableName;
    private String logName;
    private String hostName;
    private int pageIndex;
    private int pageSize;
    private boolean bigEndian;
    private int pollMin;
    private int pollMax;
    private int offset;
    private String userLabel;
    private int displayRate;
    private int errorCount;
    /**
     * Set by another thread to make stageBytes hold back; stageBytes reads it inside lock, which
     * also guards observers.
     */
    volatile boolean waiting;
    final Object lock;
    private boolean ready;
    private boolean connected;
    private int blockingFactor;
    private final Poller poller;
    private int stepCounter;
    private Callback callback;

    public EcuConfig(String name) {
        this.instanceId = instanceCounter.getAndIncrement();
        this.protocol = "DTA";
        this.timeChannel = new TimeChannel("__time");
        this.userLabel = "";
        this.queryPrefix = "Q";
        this.forceSend = false;
        this.displayRate = 25;
        this.offset = 0;
        this.errorCount = 0;
        this.pollMin = 50;
        this.pollMax = 200;
        this.tableName = "t";
        this.logName = "";
        this.hostName = "";
        this.pageSize = 39;
        this.bigEndian = true;
        this.waiting = false;
        this.lock = new Object();
        this.ready = false;
        this.connected = false;
        this.blockingFactor = 0;
        this.stepCounter = 0;
        this.assets = new AssetRegistry();
        this.problems = new ArrayList<>();
        this.name = name;
        this.channels = new ArrayList<>();
        this.computedChannels = new ArrayList<>();
        this.outputChannels = new ArrayList<>();
        this.variables = new ArrayList<>();
        this.tables = new ArrayList<>();
        this.menus = new ArrayList<>();
        this.tableDefinitions = new ArrayList<>();
        this.tableLinks = new ArrayList<>();
        this.tags = new ArrayList<>();
        this.menuItems = new ArrayList<>();
        this.controllerCommands = new ArrayList<>();
        this.dialogs = new ArrayList<>();
        this.tabs = new ArrayList<>();
        this.rules = new ArrayList<>();
        this.gaugeLinks = new ArrayList<>();
        // allocatePages and allocateBlocks replace these one-element arrays with arrays of the
        // real size.
        this.currentBytes = new byte[1];
        this.pendingBytes = new byte[1];
        this.extraNames = new ArrayList<>();
        this.valueBuffer = new byte[1][1];
        this.shadowBuffer = new byte[1][1];
        this.ramBlocks = new Page[1];
        this.updatables = new ArrayList<>();
        this.dirtyQueue = new TreeSet<>(new ChannelComparator());
        this.changedQueue = new TreeSet<>(new ChannelComparator());
        this.observers = new ArrayList<>();
        this.realtimeCommand = new CommandFormat();
        // "R" is the default realtime command text; setRealtimeCommand parses new text into this
        // same object.
        this.realtimeCommand.parse("R");
        // Both helpers receive this config before the constructor returns; the poller thread does
        // not run until startPoller is called.
        this.project = new ProjectController(this, name);
        this.poller = new Poller(this);
    }

    public final AssetRegistry getAssets() {
        return this.assets;
    }

    public final String getName() {
        return this.name;
    }

    public final String describeInstance() {
        return EcuConfig.class.getName() + " Id: " + this.instanceId;
    }

    public final void startPoller() {
        // A Java thread can be started only once, so this call starts the poller only from state
        // NEW; calling it again, or after the poller has finished, does nothing.
        if (this.poller.getState() == Thread.State.NEW) {
            this.poller.start();
        }
    }

    public final void stopPoller() {
        if (this.poller != null) {
            this.poller.halt();
        }
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final void setEcuSignature(String ecuSignature) {
        this.ecuSignature = ecuSignature;
    }

    public final String getEcuSignature() {
        return this.ecuSignature;
    }

    public final Connection getTransport() {
        return this.transport;
    }

    /**
     * Searches the realtime channels first and then the computed channels, taking the first match
     * in each list; a computed match replaces a realtime one. The name "timeNow" always returns
     * timeChannel, even though that channel's own name is "__time". The result is null when
     * nothing matches.
     */
    public final Channel findChannel(String name) {
        Channel found = null;
        int i;
        for (i = 0; i < this.channels.size(); ++i) {
            if (this.channels.get(i).name.equals(name)) {
                found = this.channels.get(i);
                break;
            }
        }

        // A computed channel of the same name takes precedence
        for (i = 0; i < this.computedChannels.size(); ++i) {
            if (this.computedChannels.get(i).name.equals(name)) {
                found = this.computedChannels.get(i);
                break;
            }
        }

        if (name.equals("timeNow")) {
            return this.timeChannel;
        } else {
            return found;
        }
    }

    /**
     * Returns the first table whose name matches, or null.
     */
    public final NullChannel findTable(String name) {
        for (int i = 0; i < this.tables.size(); ++i) {
            if (this.tables.get(i).name.equals(name)) {
                return this.tables.get(i);
            }
        }

        return null;
    }

    /**
     * Matches on the menu's text rather than on a name field, and returns null on a miss.
     */
    public final ValueLabel findMenu(String name) {
        for (int i = 0; i < this.menus.size(); ++i) {
            if (this.menus.get(i).getText().equals(name)) {
                return this.menus.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first paged variable with this name, or null; getTpsMinVariable and
     * getTpsMaxVariable use this lookup.
     */
    public final PagedChannel findVariable(String name) {
        for (int i = 0; i < this.variables.size(); ++i) {
            if (this.variables.get(i).name.equals(name)) {
                return this.variables.get(i);
            }
        }

        return null;
    }

    /**
     * Places the output channels one after another in list order: each one's offset is the sum of
     * the sizes before it. For example, with float, double and int (whose realtime channel is 2
     * bytes) in that order, the sizes are 4, 8 and 2 and the offsets are 0, 4 and 12.
     */
    public final void layoutChannels() {
        int offset = 0;

        ChannelDef outputChannel;
        // The loop's update step adds the size only after setOffset, so each offset counts only
        // the channels before it.
        for (Iterator iterator = this.outputChannels.iterator(); iterator.hasNext(); offset += outputChannel.getSize()) {
            outputChannel = (ChannelDef) iterator.next();
            Channel outputVariable = OutputRegistry.INSTANCE.findOutput(outputChannel.getName(), this);
            outputChannel.setVariable(outputVariable);
            if (!outputChannel.getDataType().equalsIgnoreCase("float")) {
                if (outputChannel.getDataType().equalsIgnoreCase("double")) {
                    outputChannel.setSize(8);
                } else if (outputChannel.getDataType().equalsIgnoreCase("int")) {
                    // An int uses the size of the realtime channel it resolves to. A computed
                    // channel, an unresolved name (null) or anything else gets 4 bytes.
                    if (this.channels.contains(outputVariable)) {
                        outputChannel.setSize(outputVariable.getSize());
                    } else if (this.computedChannels.contains(outputVariable)) {
                        outputChannel.setSize(4);
                    } else {
                        outputChannel.setSize(4);
                    }
                }
            } else {
                outputChannel.setSize(4);
            }

            outputChannel.setOffset(offset);
        }

    }

    public final ArrayList<ChannelDef> getOutputChannels() {
        return this.outputChannels;
    }

    /**
     * Looks the name up in this order: output registry, paged variables, tables, menus; the first
     * hit wins, and a miss is logged and returns null. When a subscriber is given, it must be a
     * ComputedVariable, because it is cast to that type. It is then registered as a listener of
     * the variable it found, and if that variable is computed it is also put into changedQueue.
     */
    public final ChannelBase resolveVariable(String name, Channel subscriber) {
        ChannelBase variable = OutputRegistry.INSTANCE.findOutput(name, this);
        if (variable == null) {
            variable = this.findVariable(name);
        }

        if (variable == null) {
            variable = this.findTable(name);
        }

        if (variable == null) {
            variable = this.findMenu(name);
        }

        if (variable == null) {
            Log.e(TAG, "getVariableForName can't find " + name);
        }

        if (subscriber != null && variable != null) {
            if (variable.isComputed()) {
                this.changedQueue.add((ComputedVariable) subscriber);
            }

            ((Channel) variable).addListener((ComputedVariable) subscriber);
        }

        return variable;
    }

    /**
     * The queued channels are processed by the next applyIncoming that is not a forced pass. A
     * forced pass updates every computed channel but leaves this queue as it is.
     */
    public final void queueComputed(List<ComputedVariable> newValues) {
        this.dirtyQueue.addAll(newValues);
    }

    /**
     * Looks for an existing definition by name. If one exists, that same object is appended again.
     * If not, a new one is built with label as its formula. The order of the list sets the offsets
     * that layoutChannels assigns.
     */
    public final void addOutputChannel(String name, String label, String type, String format) {
        ChannelDef outputChannel = null;
        Iterator iterator = this.outputChannels.iterator();

        while (iterator.hasNext()) {
            ChannelDef channel = (ChannelDef) iterator.next();
            if (channel.getName().equals(name)) {
                outputChannel = channel;
                break;
            }
        }

        if (outputChannel == null) {
            outputChannel = new ChannelDef(name, label, type, format, this);
        }

        this.outputChannels.add(outputChannel);
    }

    /**
     * Reuses a channel that already has this name; it is cast to ScaledChannel, so the name must
     * not belong to a channel of another type. Otherwise a new channel is created at list position
     * position. Either way the channel is appended to channels.
     */
    public final void addChannel(String channelName, String type, int offset, String units, String scale, String translate) {
        int position = this.channels.size();
        ScaledChannel output = (ScaledChannel) this.findChannel(channelName);
        if (output == null) {
            output = new ScaledChannel(this, channelName, type, offset, units, scale, translate, position);
        }

        this.channels.add(output);
        int start = output.offset;

        // Register the channel at every byte offset it occupies
        for (int i = 0; i < output.rawType.getSize(); ++i) {
            // Bytes past the end of the page are skipped without error; each registration grows
            // that offset's array by one slot, keeping earlier channels first.
            if (this.channelsByOffset.length > start + i) {
                ValueChannel[] box = Arrays.copyOf(this.channelsByOffset[start + i], this.channelsByOffset[start + i].length + 1);
                box[box.length - 1] = output;
                this.channelsByOffset[start + i] = box;
            }
        }

    }

    /**
     * Registered in channelsByOffset like addChannel, so applyIncoming decodes it. As in
     * addChannel, a name held by a channel of another type makes the cast throw.
     */
    public final void addBitChannel(String channelName, String type, int offset, String bitRange) {
        int position = this.channels.size();
        BitFieldChannel output = (BitFieldChannel) this.findChannel(channelName);
        if (output == null) {
            output = new BitFieldChannel(this, channelName, type, offset, bitRange);
        }

        this.channels.add(output);
        // Here the bound test ends the loop instead of skipping each byte, which gives the same
        // result because the offsets only increase.
        for (int i = 0; i < output.getSize() && this.channelsByOffset.length > output.offset + i; ++i) {
            ValueChannel[] box = Arrays.copyOf(this.channelsByOffset[output.offset + i], this.channelsByOffset[output.offset + i].length + 1);
            box[box.length - 1] = output;
            this.channelsByOffset[output.offset + i] = box;
        }
    }

    /**
     * Uses the same reuse-or-create pattern as addChannel. position is the channel's starting
     * order, which sortComputedChannels may later change.
     */
    public final void addDerived(String name, String expression) {
        int position = this.computedChannels.size();
        ComputedVariable output = (ComputedVariable) this.findChannel(name);
        if (output == null) {
            output = new ComputedVariable(this, name, expression, position);
        }

        this.computedChannels.add(output);
    }

    public final void addTableLink(Curve tableLink) {
        this.tableLinks.add(tableLink);
    }

    public final void addVariable(PagedChannel variable) {
        // The index is the variable's position in the list, so it matches the order in which
        // variables were added.
        variable.index = this.variables.size();
        this.variables.add(variable);
    }

    public final void addTable(NullChannel table) {
        // As with addVariable, the index equals the table's position in the list.
        table.setIndex(this.tables.size());
        this.tables.add(table);
    }

    public final void addMenu(ValueLabel menu) {
        this.menus.add(menu);
    }

    public final void addTableDefinition(TableDefinition table) {
        this.tableDefinitions.add(table);
    }

    public final int countTableDefinitions() {
        return this.tableDefinitions.size();
    }

    public final TableDefinition lastTableDefinition() {
        // Returns the most recently added definition, or null when there are none.
        return this.tableDefinitions.size() > 0 ? this.tableDefinitions.get(this.tableDefinitions.size() - 1) : null;
    }

    /**
     * Returns the first definition whose title matches, or null.
     */
    public final TableDefinition findTableDefinition(String name) {
        Iterator iterator = this.tableDefinitions.iterator();

        TableDefinition definition;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            definition = (TableDefinition) iterator.next();
        } while (!definition.getTitle().equals(name));

        return definition;
    }

    /**
     * Matches on getDescription, whereas findTableDefinition matches on getTitle.
     */
    public final TableDefinition findTableDefinitionByDescription(String name) {
        Iterator iterator = this.tableDefinitions.iterator();

        TableDefinition definition;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            definition = (TableDefinition) iterator.next();
        } while (!definition.getDescription().equals(name));

        return definition;
    }

    /**
     * Returns the first link whose name matches, or null.
     */
    public final Curve findTableLink(String name) {
        Iterator iterator = this.tableLinks.iterator();

        Curve tableLink;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            tableLink = (Curve) iterator.next();
        } while (!tableLink.getName().equals(name));

        return tableLink;
    }

    public final void addTag(String tag) {
        // A repeated tag is ignored, so each tag is stored once, in the order it first arrived;
        // isCelsius checks this list.
        if (!this.tags.contains(tag)) {
            this.tags.add(tag);
        }

    }

    public final List<String> getTags() {
        return this.tags;
    }

    public final void addMenuItem(MenuDef item) {
        this.menuItems.add(item);
    }

    public final List<MenuDef> getMenuItems() {
        return this.menuItems;
    }

    public final int countMenuItems() {
        return this.menuItems.size();
    }

    public final MenuDef lastMenuItem() {
        return this.menuItems.size() > 0 ? this.menuItems.get(this.menuItems.size() - 1) : null;
    }

    public final void addControllerCommand(ControllerCommand command) {
        this.controllerCommands.add(command);
    }

    /**
     * Returns the first command whose name matches, or null.
     */
    public final ControllerCommand findControllerCommand(String name) {
        Iterator iterator = this.controllerCommands.iterator();

        ControllerCommand command;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            command = (ControllerCommand) iterator.next();
        } while (!command.getName().equals(name));

        return command;
    }

    public final void addDialog(DialogDef dialog) {
        this.dialogs.add(dialog);
    }

    /** Takes the text the controller answered to an info or block command: its version text. */
    public final void parse(String response) {
        setEcuSignature(ByteUtils.clean(response));
    }

    /**
     * Returns the first dialog whose name matches, or null.
     */
    public final DialogDef findDialog(String name) {
        for (DialogDef dialog : this.dialogs) {
            if (dialog.getName().equals(name)) {
                return dialog;
            }
        }
        return null;
    }

    public final DialogDef lastDialog() {
        return this.dialogs.size() > 0 ? this.dialogs.get(this.dialogs.size() - 1) : null;
    }

    public final void addTab(LoggerDef tab) {
        this.tabs.add(tab);
    }

    public final LoggerDef lastTab() {
        return this.tabs.size() > 0 ? this.tabs.get(this.tabs.size() - 1) : null;
    }

    public final void addRule(Rule rule) {
        this.rules.add(rule);
    }

    public final void addGaugeLink(GaugeLink gaugeLink) {
        this.gaugeLinks.add(gaugeLink);
    }

    public final int countGaugeLinks() {
        return this.gaugeLinks.size();
    }

    public final GaugeLink lastGaugeLink() {
        return this.gaugeLinks.size() > 0 ? this.gaugeLinks.get(this.gaugeLinks.size() - 1) : null;
    }

    public final Callback getCallback() {
        return this.callback;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void requestFullSend() {
        this.forceSend = true;
    }

    /**
     * netReadBuf must be at least as long as currentBytes. Bytes are grouped into runs by the
     * first channel registered at each offset, and a run is decoded only once it ends, and only if
     * one of its bytes changed or a full send was requested. For example, with channel A at
     * offsets 0 and 1 and channel B at offset 2, a frame that changes only byte 1 decodes A when
     * offset 2 is reached, and B is not decoded.
     */
    public final void applyIncoming(byte[] netReadBuf) {
        ValueChannel[] box = null;
        boolean dirty = false;

        int i;
        // Consecutive bytes of one channel are decoded together once its run of offsets ends
        for (i = 0; i < this.currentBytes.length; ++i) {
            if (box != null && box.length > 0) {
                // A run ends at an unmapped byte or where a different channel comes first; dirty
                // is cleared only after the finished run has been handled.
                if (this.channelsByOffset[i].length == 0 || box[0] != this.channelsByOffset[i][0]) {
                    int j;
                    if (dirty || this.forceSend) {
                        for (j = 0; j < box.length; ++j) {
                            box[j].readValue(netReadBuf);
                        }
                    }

                    dirty = false;
                }
            }

            box = this.channelsByOffset[i];
            if (this.currentBytes[i] != netReadBuf[i]) {
                this.currentBytes[i] = netReadBuf[i];
                dirty = true;
            }
        }

        // The last run has no following offset to end it, so it is flushed here.
        if (box != null && (dirty || this.forceSend)) {
            for (i = 0; i < box.length; ++i) {
                box[i].readValue(netReadBuf);
            }
        }

        // Subscribers of computed values are re-queued on every call, so they update even when no
        // frame byte changed.
        this.dirtyQueue.addAll(this.changedQueue);
        ComputedVariable output;
        List changes;
        // A forced pass clears the flag, then updates every computed channel in list order (the
        // order set by sortComputedChannels). The change lists returned by update are not used.
        if (this.forceSend) {
            this.forceSend = false;

            for (Iterator computedIterator = this.computedChannels.iterator(); computedIterator.hasNext(); changes = output.update()) {
                output = (ComputedVariable) computedIterator.next();
            }
        } else {
            // Otherwise the queue is drained in comparator order. Each update may return the
            // dependents it affected, and those are queued in turn until nothing is left.
            while (this.dirtyQueue.size() > 0) {
                output = this.dirtyQueue.first();
                this.dirtyQueue.remove(output);
                changes = output.update();
                if (changes != null) {
                    this.dirtyQueue.addAll(changes);
                }
            }
        }

        Observer updatable;
        // Every updatable is notified after each call, whether or not any value changed. The list
        // is held meanwhile, so one removed from another thread is not notified after it is gone.
        synchronized (this.updatables) {
            for (Iterator updatableIterator = this.updatables.iterator(); updatableIterator.hasNext(); updatable.onValueChanged()) {
                updatable = (Observer) updatableIterator.next();
            }
        }

    }

    /**
     * While waiting is true, the thread waits in slices of up to 500 ms and checks again after
     * each wake-up. If it is interrupted, it prints the stack trace and returns without copying
     * the frame. netReadBuf must hold at least pendingBytes.length bytes. notifyAll then wakes any
     * thread waiting on lock for the new frame.
     */
    public final void stageBytes(byte[] netReadBuf) {
        synchronized (this.lock) {
            while (true) {
                if (this.waiting) {
                    try {
                        this.lock.wait(500L);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                System.arraycopy(netReadBuf, 0, this.pendingBytes, 0, this.pendingBytes.length);
                this.lock.notifyAll();
                return;
            }
        }
    }

    public final void addObserver(Observer observer) {
        synchronized (this.lock) {
            this.observers.add(observer);
        }
    }

    public final void removeObserver(Observer observer) {
        synchronized (this.lock) {
            this.observers.remove(observer);
        }
    }

    public static void attachUpdatable(Observer updatable, Channel variable) {
        // A null variable is ignored, so callers can pass the result of a lookup that failed.
        if (variable != null) {
            variable.addObserver(updatable);
        }

    }

    /**
     * Removes the updatable from every computed and realtime channel. It does not touch paged
     * variables or the updatables list used by applyIncoming.
     */
    public final void detachUpdatable(Observer updatable) {
        ComputedVariable computed;
        for (Iterator computedIterator = this.computedChannels.iterator(); computedIterator.hasNext(); computed.removeObserver(updatable)) {
            computed = (ComputedVariable) computedIterator.next();
        }

        ValueChannel channel;
        for (Iterator channelIterator = this.channels.iterator(); channelIterator.hasNext(); channel.removeObserver(updatable)) {
            channel = (ValueChannel) channelIterator.next();
        }

    }

    public final void addUpdatable(Observer updatable) {
        synchronized (this.updatables) {
            this.updatables.add(updatable);
        }
    }

    public final void removeUpdatable(Observer updatable) {
        synchronized (this.updatables) {
            this.updatables.remove(updatable);
        }
    }

    /**
     * Replaces all the block storage. Each inner buffer stays null until allocateBlock sizes it,
     * while every Page is created here.
     */
    public final void allocateBlocks(int count) {
        this.blockCount = count;
        this.valueBuffer = new byte[count][];
        this.shadowBuffer = new byte[count][];
        this.ramBlocks = new Page[count];

        for (int i = 0; i < count; ++i) {
            this.ramBlocks[i] = new Page();
        }

    }

    public final int getBlockCount() {
        return this.blockCount;
    }

    public final void allocateBlock(int block, int size) {
        // valueBuffer and ramBlocks have the same length after allocateBlocks, so a block outside
        // that range skips the buffers and then throws when ramBlocks is indexed.
        if (this.valueBuffer.length > block) {
            this.valueBuffer[block] = new byte[size];
            this.shadowBuffer[block] = new byte[size];
        }

        this.ramBlocks[block].setSize(size);
    }

    public final Page[] getRamBlocks() {
        return this.ramBlocks;
    }

    public final void addExtraName(String name) {
        this.extraNames.add(name);
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final int getBlockingFactor() {
        return this.blockingFactor;
    }

    public final void setBlockingFactor(int blockingFactor) {
        this.blockingFactor = blockingFactor;
    }

    public final void setStepCounter(int stepCounter) {
        this.stepCounter = stepCounter;
    }

    public final void setRealtimeCommand(String command) {
        this.realtimeCommand.parse(command);
    }

    public final CommandFormat getRealtimeCommand() {
        return this.realtimeCommand;
    }

    public final void setTableName(String tableName) {
        this.tableName = ByteUtils.clean(tableName);
    }

    public final void setLogName(String logName) {
        this.logName = ByteUtils.clean(logName);
    }

    public final void setHostName(String hostName) {
        this.hostName = ByteUtils.clean(hostName);
    }

    /**
     * Resets currentBytes to zeros, so the first applyIncoming after this treats every non-zero
     * byte as changed. It also replaces channelsByOffset, which drops any channel registered
     * earlier; call it before addChannel and addBitChannel.
     */
    public final void allocatePages(int size) {
        this.pageSize = size;
        this.currentBytes = new byte[size];
        this.pendingBytes = new byte[size];
        this.channelsByOffset = new ValueChannel[size][];

        for (int index = 0; index < size; ++index) {
            this.channelsByOffset[index] = new ValueChannel[0];
        }

    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final int countTableLinks() {
        return this.tableLinks.size();
    }

    public final Curve lastTableLink() {
        return this.tableLinks.size() > 0 ? this.tableLinks.get(this.tableLinks.size() - 1) : null;
    }

    /**
     * On a miss this returns AssetFactory.create(this) instead of null, so callers always receive
     * an entry.
     */
    public final AssetEntry findAssetByName(String name) {
        Iterator iterator = this.assets.getEntries().iterator();

        AssetEntry entry;
        do {
            if (!iterator.hasNext()) {
                return AssetFactory.create(this);
            }

            entry = (AssetEntry) iterator.next();
        } while (!entry.getName().equals(name));

        return entry;
    }

    /**
     * A miss returns StatusColorFactory.create(this) rather than null.
     */
    public final StatusColor findIndicatorByName(String fullName) {
        Iterator iterator = this.assets.getIndicatorList().iterator();

        StatusColor color;
        do {
            if (!iterator.hasNext()) {
                return StatusColorFactory.create(this);
            }

            color = (StatusColor) iterator.next();
        } while (!color.getFullPath().equals(fullName));

        return color;
    }

    // Orders computed variables so each comes before the ones it affects; gives up after 1000 passes
    public final boolean sortComputedChannels() {
        // This copy is restored if sorting does not finish. Each computed channel is updated once
        // before sorting starts.
        ArrayList original = new ArrayList(this.computedChannels);
        int count = 1000;
        Iterator computedIterator = this.computedChannels.iterator();

        while (computedIterator.hasNext()) {
            ComputedVariable computed = (ComputedVariable) computedIterator.next();
            computed.update();
        }

        boolean sorted;
        while (true) {
            // At most 1000 passes are allowed. After that, the original order is put back and
            // false is returned.
            if (count-- <= 0) {
                Log.d(TAG, "Bubble sort FAILED possibly due to circular references!");
                this.computedChannels = original;
                sorted = false;
                break;
            }

            boolean swapped = false;
            Iterator sourceIterator = this.computedChannels.iterator();

            // Each pass finds the first channel in list order whose earliest-placed observer sits
            // before it, moves that channel to just before that observer, and starts a new pass.
            // For example, in [B, A] where A affects B, A is moved to index 0, giving [A, B]; the
            // next pass finds nothing to move.
            while (sourceIterator.hasNext()) {
                ComputedVariable source = (ComputedVariable) sourceIterator.next();
                if (source.getObservers().size() != 0) {
                    ComputedVariable firstObserver = null;
                    Iterator observerIterator = source.getObservers().iterator();

                    while (true) {
                        if (!observerIterator.hasNext()) {
                            break;
                        }

                        ComputedVariable observer = (ComputedVariable) observerIterator.next();
                        // firstObserver ends up holding the observer with the lowest list index.
                        if (firstObserver == null || this.computedChannels.indexOf(firstObserver) > this.computedChannels.indexOf(observer)) {
                            firstObserver = observer;
                        }
                    }

                    if (this.computedChannels.indexOf(firstObserver) < this.computedChannels.indexOf(source)) {
                        this.computedChannels.remove(source);
                        this.computedChannels.add(this.computedChannels.indexOf(firstObserver), source);
                        swapped = true;
                        break;
                    }
                }
            }

            if (!swapped) {
                Log.d(TAG, "+-----------------------------------------------------+");
                Log.d(TAG, "Bubble sort success; computed variable order now:");
                // On success, indexes are reassigned in the new order, starting from the index the
                // first channel had in the original list. In the example, if B's index was 0, A
                // now gets 0 and B gets 1.
                if (original.size() > 0) {
                    int index = ((ComputedVariable) original.get(0)).index;
                    Iterator orderedIterator = this.computedChannels.iterator();

                    while (orderedIterator.hasNext()) {
                        ComputedVariable cv = (ComputedVariable) orderedIterator.next();
                        StringBuilder names = new StringBuilder();

                        ComputedVariable entry;
                        for (Iterator nameIterator = cv.getObservers().iterator(); nameIterator.hasNext(); names.append(" ")) {
                            entry = (ComputedVariable) nameIterator.next();
                            names.append(entry.name);
                        }

                        Log.d(TAG, cv.name + " affecting " + names.toString());
                        cv.setIndex(index);
                        ++index;
                    }
                }

                Log.d(TAG, "+-----------------------------------------------------+");
                sorted = true;
                break;
            }
        }

        return sorted;
    }

    public final void setTransport(Connection transport) {
        this.transport = transport;
    }

    public final void addProblem(ParseProblem problem) {
        this.problems.add(problem);
    }

    public final List<ParseProblem> getProblems() {
        return this.problems;
    }

    public final PagedChannel getTpsMinVariable() {
        return this.findVariable("tpsMin");
    }

    public final PagedChannel getTpsMaxVariable() {
        return this.findVariable("tpsMax");
    }

    public final ProjectController getProject() {
        return this.project;
    }

    /**
     * Copies the current bytes of one block into its shadow; the block must already be sized by
     * allocateBlock.
     */
    public final void snapshotBuffer(int block) {
        System.arraycopy(this.valueBuffer[block], 0, this.shadowBuffer[block], 0, this.shadowBuffer[block].length);
    }

    public final void restoreBuffer() {
        // Copies every block back from its shadow, so every block must have been allocated; a null
        // inner array makes arraycopy throw.
        for (int i = 0; i < this.shadowBuffer.length; ++i) {
            System.arraycopy(this.shadowBuffer[i], 0, this.valueBuffer[i], 0, this.shadowBuffer[i].length);
        }

    }

    public final void refreshProject() {
        if (this.project != null) {
            this.project.scheduleAutoSave();
        }

    }

    public final void requestRefresh() {
        this.needsRefresh = true;
    }

    public final boolean isRefreshNeeded() {
        return this.needsRefresh;
    }

    /**
     * Returns the first channel registered at this byte, or null for an offset outside the page or
     * a byte no channel covers.
     */
    public final ValueChannel getChannelAt(int offset) {
        if (offset >= 0 && offset < this.channelsByOffset.length && this.channelsByOffset[offset].length > 0) {
            return this.channelsByOffset[offset][0];
        } else {
            return null;
        }
    }

    public final void setPollMin(int pollMin) {
        this.pollMin = pollMin;
    }

    public final void setPollMax(int pollMax) {
        this.pollMax = pollMax;
    }

    public final void setBigEndian(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    public final boolean isBigEndian() {
        return this.bigEndian;
    }

    public final void setUserLabel(String userLabel) {
        // The label and the query prefix are passed through ByteUtils.clean before being stored,
        // as are the table, log and host names.
        this.userLabel = ByteUtils.clean(userLabel);
    }

    public final String getUserLabel() {
        return this.userLabel;
    }

    public final void setQueryPrefix(String queryPrefix) {
        this.queryPrefix = ByteUtils.clean(queryPrefix);
    }

    public final String getQueryPrefix() {
        return this.queryPrefix;
    }

    public final int getPollMin() {
        return this.pollMin;
    }

    public final byte[][] getValueBuffer() {
        return this.valueBuffer;
    }

    public final byte[][] getShadowBuffer() {
        return this.shadowBuffer;
    }

    public final List<PagedChannel> getVariables() {
        return this.variables;
    }

    public final List<ValueChannel> getChannels() {
        return this.channels;
    }

    /**
     * Temperatures are in Celsius when the definition's settings include the CELSIUS flag.
     */
    public final boolean isCelsius() {
        return this.tags.contains("CELSIUS");
    }
}
