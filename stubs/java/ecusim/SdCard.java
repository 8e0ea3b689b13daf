// Stand-in for the ECU's SD card: the simulator serves a folder as the card's files.
package ecusim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Answers the card requests: block writes of a command code to table 0x11 (1 reset, 4 list the
 * directory, 5 + a 4-byte sector read that sector), which get no reply, and block reads of the
 * 16-byte status table 0x10 or of the next 512-byte sector through table 0x11. The card is an
 * image built from the folder at each reset or listing: 32-byte directory entries from sector 0
 * (8+3 name, flag 1 if read-only, start sector big-endian at 18, size little-endian at 28, a zero
 * entry at the end), then each file from its start sector. Usage: SdCard HOST PORT INI_FILE FOLDER
 */
public final class SdCard {
    static final int SECTOR = 512;

    private static volatile File folder;
    private static byte[] image = new byte[0];
    private static int sector;

    /** Serves the folder as the card; null takes the card out. */
    public static synchronized void serve(File dir) {
        folder = dir;
        image = new byte[0];
        sector = 0;
    }

    public static void main(String[] args) throws IOException {
        serve(new File(args[3]));
        EcuSimulator.main(Arrays.copyOf(args, 3));
    }

    /**
     * Answers the card request at pos: returns the bytes used, 0 when more bytes are needed, or -1
     * when it is no card request (or no folder is served).
     */
    static synchronized int answer(byte[] d, int pos, OutputStream out) throws IOException {
        int n = d.length - pos;
        if (folder == null || (d[pos] != 'r' && d[pos] != 'w') || (n > 1 && d[pos + 1] != 0)
                || (n > 2 && d[pos + 2] != 0x10 && d[pos + 2] != 0x11)) {
            return -1;
        }
        if (n < 7) {
            return 0;
        }
        int offset = (d[pos + 3] & 0xff) << 8 | (d[pos + 4] & 0xff);
        int count = (d[pos + 5] & 0xff) << 8 | (d[pos + 6] & 0xff);
        if (d[pos] == 'w') {
            if (n < 7 + count) {
                return 0;
            }
            command(Arrays.copyOfRange(d, pos + 7, pos + 7 + count));
            return 7 + count;
        }
        int from = Math.min(sector * SECTOR, image.length); // past the end of the card: zeros
        byte[] block = d[pos + 2] == 0x10 ? status() : Arrays.copyOfRange(image, from, from + SECTOR);
        if (d[pos + 2] == 0x11) {
            sector++;
        }
        out.write(Arrays.copyOfRange(block, Math.min(offset, block.length), offset + count));
        out.flush();
        return 7;
    }

    private static void command(byte[] c) throws IOException {
        if (c.length > 0 && (c[0] == 1 || c[0] == 4)) {
            image = build();
            sector = 0;
        } else if (c.length > 4 && c[0] == 5) {
            sector = (c[1] & 0xff) << 24 | (c[2] & 0xff) << 16 | (c[3] & 0xff) << 8 | (c[4] & 0xff);
        }
    }

    private static byte[] status() {
        byte[] s = new byte[16];
        s[0] = (byte) (folder.isDirectory() ? 1 : 0); // ready
        s[2] = SECTOR >> 8;
        int blocks = image.length / SECTOR;
        s[4] = (byte) (blocks >> 24);
        s[5] = (byte) (blocks >> 16);
        s[6] = (byte) (blocks >> 8);
        s[7] = (byte) blocks;
        s[8] = 2; // 512 root entries; the directory starts at sector 0
        return s;
    }

    private static byte[] build() throws IOException {
        File[] files = folder.listFiles(File::isFile);
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        int dirSectors = files.length / 16 + 1;
        byte[] dir = new byte[dirSectors * SECTOR];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName().toUpperCase(Locale.ROOT);
            int dot = name.lastIndexOf('.');
            String base = dot < 0 ? name : name.substring(0, dot);
            String ext = dot < 0 ? "" : name.substring(dot + 1);
            String entryName = String.format("%-8.8s%-3.3s", base, ext);
            System.arraycopy(entryName.getBytes("US-ASCII"), 0, dir, i * 32, 11);
            dir[i * 32 + 11] = (byte) (files[i].canWrite() ? 0 : 1);
            long start = dirSectors + data.size() / SECTOR;
            long size = files[i].length();
            for (int k = 0; k < 4; k++) {
                dir[i * 32 + 21 - k] = (byte) (start >> (8 * k));
                dir[i * 32 + 28 + k] = (byte) (size >> (8 * k));
            }
            byte[] content = Files.readAllBytes(files[i].toPath());
            data.write(content);
            data.write(new byte[(SECTOR - content.length % SECTOR) % SECTOR]);
        }
        byte[] all = Arrays.copyOf(dir, dir.length + data.size());
        System.arraycopy(data.toByteArray(), 0, all, dir.length, data.size());
        return all;
    }
}
