// Stand-in for the ECU: a small TCP simulator answering the app's DTA protocol from an ini definition.
package ecusim;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Serves one client at a time. Every request gets one 34-byte frame: ten 'c' bytes, a 22-byte
 * payload and two spare bytes. The realtime command answers the output channels laid out by the
 * definition with values that change over time; the page commands (activate, read, value and chunk
 * write, burn, CRC) work on the simulator's own page memory. The query command answers the
 * signature as plain text. Usage: EcuSimulator HOST PORT INI_FILE
 */
public final class EcuSimulator implements Closeable {
    static final int PAYLOAD = 22;

    /** One command of the definition: its bytes with %[n]o|c|v|i|p placeholders. */
    static final class Template {
        final String name;
        final List<Object> parts = new ArrayList<>(); // Byte literals or char[]{type, width}
        final int page;

        Template(String name, String text, int page) {
            this.name = name;
            this.page = page;
            byte[] b = unescape(text);
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '%' && i < b.length - 1) {
                    int width = 0;
                    while (i + 1 < b.length && b[i + 1] >= '0' && b[i + 1] <= '9') {
                        width = width * 10 + (b[++i] - '0');
                    }
                    parts.add(new char[] {(char) b[++i], (char) Math.max(width, 1)});
                } else {
                    parts.add(b[i]);
                }
            }
        }
    }

    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<int[]> channels = new ArrayList<>(); // offset, size, signed
    private final List<Template> templates = new ArrayList<>();
    private final List<String> pageIds = new ArrayList<>();
    /**
     * Page memory lives only in this process. A burn copies into flash here, but both are lost
     * when the simulator stops, whereas a real ECU keeps burned pages across power cycles.
     */
    private byte[][] ram;
    private byte[][] flash;
    private int blockSize = PAYLOAD;
    private boolean bigEndian = true;
    private String signature = "";
    private final long startTime = System.currentTimeMillis();

    private ServerSocket server;
    private volatile Socket client;
    private volatile boolean running;
    private volatile int requests;

    public EcuSimulator(InputStream ini) throws IOException {
        readDefinition(ini);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: EcuSimulator HOST PORT INI_FILE");
            System.exit(2);
        }
        EcuSimulator sim = new EcuSimulator(new FileInputStream(args[2]));
        System.out.println("ECU simulator on " + args[0] + ":" + sim.start(args[0], Integer.parseInt(args[1])));
    }

    /** Listens on host:port (0 picks a free port) and returns the port. */
    public int start(String host, int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getByName(host));
        running = true;
        Thread t = new Thread(this::serve, "EcuSimulator");
        t.start();
        return server.getLocalPort();
    }

    /** Closes the current client's socket, as a dropped cable would. */
    public void dropClient() throws IOException {
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }

    /** Requests answered so far. */
    public int getRequestCount() {
        return requests;
    }

    /** The simulator's page memory (RAM copy). */
    public byte[] getPage(int index) {
        return ram[index];
    }

    /** The page as last burned to flash. */
    public byte[] getBurnedPage(int index) {
        return flash[index];
    }

    @Override
    public void close() throws IOException {
        running = false;
        dropClient();
        server.close();
    }

    private void serve() {
        while (running) {
            try (Socket s = server.accept()) {
                client = s;
                talk(s.getInputStream(), s.getOutputStream());
            } catch (IOException e) {
                // client gone or server closed: wait for the next client
            }
        }
    }

    private void talk(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) > 0) {
            pending.write(buf, 0, n);
            byte[] data = pending.toByteArray();
            int pos = 0;
            while (pos < data.length) {
                int used = SdCard.answer(data, pos, out); // card requests: SdCard.java
                for (Template t : used == -1 ? templates : new ArrayList<Template>()) {
                    used = Math.max(used, answer(t, data, pos, out));
                    if (used > 0) {
                        break;
                    }
                }
                if (used == 0) {
                    break; // incomplete request: wait for more bytes
                }
                pos += Math.max(used, 1); // an unknown byte is skipped
            }
            pending.reset();
            pending.write(data, pos, data.length - pos);
        }
    }

    /**
     * Answers the request at pos if it fits the template: returns the bytes used, 0 when more bytes
     * are needed, or -1 when it does not fit.
     */
    private int answer(Template t, byte[] d, int pos, OutputStream out) throws IOException {
        int p = pos;
        int page = t.page;
        int offset = 0;
        int count = 1;
        byte[] value = null;
        for (Object part : t.parts) {
            if (part instanceof Byte) {
                if (p >= d.length) {
                    return 0;
                }
                if (d[p++] != (Byte) part) {
                    return -1;
                }
                continue;
            }
            char type = ((char[]) part)[0];
            int width = ((char[]) part)[1];
            if (type == 'v') {
                width *= count;
            }
            if (p + width > d.length) {
                return 0;
            }
            if (type == 'v') {
                value = new byte[width];
                System.arraycopy(d, p, value, 0, width);
            } else if (type == 'i') {
                page = pageIds.indexOf(new String(d, p, width, StandardCharsets.ISO_8859_1));
            } else if (type == 'o') {
                offset = unpack(d, p, width);
            } else if (type == 'c') {
                count = unpack(d, p, width);
            }
            p += width;
        }
        boolean paged = !t.name.equals("ochGetCommand") && !t.name.equals("queryCommand");
        if (paged && (page < 0 || (t.page >= 0 && page != t.page))) {
            return -1;
        }
        byte[] payload = new byte[PAYLOAD];
        switch (t.name) {
            case "queryCommand":
                pause();
                out.write(signature.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                requests++;
                return p - pos;
            case "ochGetCommand":
                realtime(payload);
                break;
            case "pageReadCommand":
                System.arraycopy(ram[page], offset, payload, 0, Math.min(PAYLOAD, ram[page].length - offset));
                break;
            case "pageValueWrite":
            case "pageChunkWrite":
                System.arraycopy(value, 0, ram[page], offset, Math.min(value.length, ram[page].length - offset));
                break;
            case "burnCommand":
                flash[page] = ram[page].clone();
                break;
            case "crc32CheckCommand":
                CRC32 crc = new CRC32();
                crc.update(ram[page]);
                pack(crc.getValue(), payload, 0, 4, true);
                break;
            default: // pageActivate: acknowledged
                break;
        }
        pause();
        byte[] frame = new byte[34];
        java.util.Arrays.fill(frame, 0, 10, (byte) 'c');
        System.arraycopy(payload, 0, frame, 10, PAYLOAD);
        out.write(frame);
        out.flush();
        requests++;
        return p - pos;
    }

    private static void pause() {
        try {
            Thread.sleep(20); // a real ECU takes a moment to answer
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Fills the realtime block: every channel follows its own slow wave; "secl" counts seconds. */
    private void realtime(byte[] payload) {
        // The channel values are synthetic waves computed from the time since start, not
        // measurements; a real ECU reports its sensor readings in this block.
        double t = (System.currentTimeMillis() - startTime) / 1000.0;
        for (int i = 0; i < channels.size(); i++) {
            int[] c = channels.get(i);
            long max = c[1] == 1 ? 255 : (c[2] == 1 ? 1000 : 6000);
            long raw = c[3] == 1 ? (long) t % 256
                    : Math.round(max / 2.0 * (1 + Math.sin(t / (2 + i) + i)));
            if (c[0] + c[1] <= Math.min(blockSize, PAYLOAD)) {
                pack(raw, payload, c[0], c[1], bigEndian);
            }
        }
    }

    private int unpack(byte[] d, int p, int width) {
        int v = 0;
        for (int k = 0; k < width; k++) {
            int b = d[p + (bigEndian ? k : width - 1 - k)] & 0xff;
            v = (v << 8) | b;
        }
        return v;
    }

    private static void pack(long v, byte[] d, int p, int width, boolean big) {
        for (int k = 0; k < width; k++) {
            d[p + (big ? width - 1 - k : k)] = (byte) (v >> (8 * k));
        }
    }

    static byte[] unescape(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 3 < s.length() && s.charAt(i + 1) == 'x') {
                b.write(Integer.parseInt(s.substring(i + 2, i + 4), 16));
                i += 3;
            } else {
                b.write(ch);
            }
        }
        return b.toByteArray();
    }

    /** Reads the entries the protocol needs: header, output channels and page layout and commands. */
    private void readDefinition(InputStream ini) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(ini, StandardCharsets.ISO_8859_1));
        String section = "";
        String line;
        int[] pageSizes = new int[0];
        while ((line = r.readLine()) != null) {
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                quoted ^= line.charAt(i) == '"';
                if (line.charAt(i) == ';' && !quoted) {
                    line = line.substring(0, i);
                }
            }
            line = line.trim();
            if (line.startsWith("[")) {
                section = line;
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0 || line.startsWith("#")) {
                continue;
            }
            String name = line.substring(0, eq).trim();
            String[] f = line.substring(eq + 1).trim().split("\\s*,\\s*");
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].replaceAll("^\"|\"$", "");
            }
            if (section.equals("[OutputChannels]") && f.length > 3 && f[0].equals("scalar")) {
                int size = f[1].endsWith("16") ? 2 : 1;
                channels.add(new int[] {Integer.parseInt(f[2]), size, f[1].startsWith("S") ? 1 : 0,
                        name.equals("secl") ? 1 : 0});
            } else if (name.equals("pageSize")) {
                pageSizes = new int[f.length];
                for (int i = 0; i < f.length; i++) {
                    pageSizes[i] = Integer.parseInt(f[i]);
                }
            } else if (!values.containsKey(name)) {
                values.put(name, line.substring(eq + 1).trim());
            }
        }
        ram = new byte[pageSizes.length][];
        flash = new byte[pageSizes.length][];
        for (int i = 0; i < pageSizes.length; i++) {
            ram[i] = new byte[pageSizes[i]];
            flash[i] = ram[i];
        }
        signature = first("signature", "");
        bigEndian = !first("endianness", "big").equals("little");
        blockSize = Integer.parseInt(first("ochBlockSize", String.valueOf(PAYLOAD)));
        templates.add(new Template("ochGetCommand", first("ochGetCommand", "R"), -1));
        String[] ids = fields("pageIdentifier");
        for (String id : ids) {
            pageIds.add(id);
        }
        for (String cmd : new String[] {"pageActivate", "pageReadCommand", "pageValueWrite", "pageChunkWrite",
                "burnCommand", "crc32CheckCommand"}) {
            String[] perPage = fields(cmd);
            for (int i = 0; i < perPage.length && i < pageSizes.length; i++) {
                templates.add(new Template(cmd, perPage[i], perPage[i].contains("%i") ? -1 : i));
            }
        }
        if (values.containsKey("queryCommand")) {
            templates.add(new Template("queryCommand", first("queryCommand", "Q"), -1));
        }
    }

    private String[] fields(String name) {
        String v = values.get(name);
        if (v == null) {
            return new String[0];
        }
        String[] f = v.split("\\s*,\\s*");
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].replaceAll("^\"|\"$", "");
        }
        return f;
    }

    private String first(String name, String def) {
        String[] f = fields(name);
        return f.length > 0 ? f[0] : def;
    }
}
