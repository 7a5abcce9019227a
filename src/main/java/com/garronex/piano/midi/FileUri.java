/*
 * Reads a whole file through the ContentResolver into bytes, and read parses the MIDI header and
 * every MTrk chunk. It collects note-on events and tempo changes, sorts the notes by tick and
 * converts each note's tick to milliseconds with the tempo map. Each MIDI key is then mapped to
 * the sheet's type, group, position and time. pos is the parse cursor shared by read and readVar,
 * so one object can't parse two files at the same time. doOpenFile works on the FileUri passed in,
 * not on this one.
 */
package com.garronex.piano.midi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garronex.piano.R;
import com.garronex.piano.Tool.State;
import com.garronex.piano.data.JsonData;
import com.garronex.piano.home.activity.OnlinePlayActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * A file or folder shown by IconArrayAdapter, and the reader that turns a Standard MIDI File into
 * a song sheet for OnlinePlayActivity.
 */
public class FileUri {
    private Uri uri;
    private String name;

    public FileUri(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public boolean isDirectory() {
        return new File(uri.getPath()).isDirectory();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Reads the MIDI file into State.jsonData and opens the player with the name without .mid. A
     * file that isn't MIDI, or has no note from A0 to C8, opens nothing.
     */
    public void doOpenFile(FileUri file, Context context) {
        JsonData jsonData;
        try {
            InputStream in = context.getContentResolver().openInputStream(file.uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            jsonData = read(out.toByteArray());
        } catch (Exception e) {
            jsonData = null;
        }
        if (jsonData == null || jsonData.pianosheet.length == 0) {
            Toast.makeText(context, R.string.err_file_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        State.getInstance().jsonData = jsonData;
        Intent intent = new Intent(context, OnlinePlayActivity.class);
        intent.putExtra("songName", file.name.toLowerCase().endsWith(".mid") ? file.name.substring(0, file.name.length() - 4) : file.name);
        context.startActivity(intent);
    }

    private int pos;

    /**
     * MIDI variable-length number: 7 bits per byte, and a set high bit means another byte follows.
     * For example, 0x81 0x48 gives (1 << 7) | 0x48 = 200.
     */
    private int readVar(byte[] d) {
        int value = 0;
        int b;
        do {
            b = d[pos++] & 0xff;
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Big-endian, len bytes starting at at: 0x01 0xE0 gives 480.
     */
    private static int readInt(byte[] d, int at, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (d[at + i] & 0xff);
        }
        return value;
    }

    /**
     * Every track merged in time order; tempo changes from any track apply to all. Returns null
     * when the data doesn't start with a MIDI header.
     */
    private JsonData read(byte[] d) {
        if (d.length < 14 || !new String(d, 0, 4).equals("MThd")) {
            return null;
        }
        int division = readInt(d, 12, 2);
        TreeMap<Long, Integer> tempos = new TreeMap<>();
        // Notes as {tick, key}, in track and file order.
        List<long[]> notes = new ArrayList<>();
        // Bytes 4–7 give the header body length, so the first chunk starts at 8 plus that length,
        // which is 14 for a standard header.
        pos = 8 + readInt(d, 4, 4);
        while (pos + 8 <= d.length) {
            int length = readInt(d, pos + 4, 4);
            // Chunks other than MTrk skip the event loop and are passed over whole by pos = end.
            boolean track = new String(d, pos, 4).equals("MTrk");
            pos += 8;
            // Clamped, so a chunk length longer than the data stops at the last byte.
            int end = Math.min(pos + length, d.length);
            long tick = 0;
            int status = 0;
            while (track && pos < end) {
                tick += readVar(d);
                // Running status: a data byte in status position reuses the previous status.
                if ((d[pos] & 0x80) != 0) {
                    status = d[pos++] & 0xff;
                }
                if (status == 0xff) {
                    int type = d[pos++] & 0xff;
                    int len = readVar(d);
                    // Tempo meta event: 3 bytes of microseconds per quarter note, stored against
                    // its absolute tick.
                    if (type == 0x51 && len == 3) {
                        tempos.put(tick, readInt(d, pos, 3));
                    }
                    pos += len;
                    // Status is cleared after meta and sysex events, so running status doesn't
                    // carry across them.
                    status = 0;
                } else if (status == 0xf0 || status == 0xf7) {
                    int len = readVar(d);
                    pos += len;
                    status = 0;
                } else if ((status & 0xf0) == 0xc0 || (status & 0xf0) == 0xd0) {
                    pos += 1;
                } else {
                    int key = d[pos] & 0xff;
                    int velocity = d[pos + 1] & 0xff;
                    // A note-on with velocity 0 means note off, and note-offs are not needed
                    // because only start times matter. Keys 21–108 are the 88 piano keys from A0
                    // to C8.
                    if ((status & 0xf0) == 0x90 && velocity > 0 && key >= 21 && key <= 108) {
                        notes.add(new long[]{tick, key});
                    }
                    pos += 2;
                }
            }
            pos = end;
        }
        // The sort is stable, so notes on the same tick keep their track and file order.
        Collections.sort(notes, (a, b) -> Long.compare(a[0], b[0]));

        JsonData jsonData = new JsonData();
        jsonData.pianosheet = new JsonData.PianosheetBean[notes.size()];
        long lastMs = 0;
        for (int i = 0; i < notes.size(); i++) {
            // Each note gets an absolute rounded time, and only then are the gaps taken, so
            // rounding doesn't add up over the song.
            long ms = Math.round(toMs(notes.get(i)[0], tempos, division));
            int key = (int) notes.get(i)[1];
            boolean white = isWhite(key);
            JsonData.PianosheetBean note = new JsonData.PianosheetBean();
            note.setType(white ? 1 : 0);
            // A0, A#0 and B0 are keys 21–23 and go in group 0. Otherwise middle C (60) gives 60/12
            // − 1 = 4, and C1 (24) gives 1.
            note.setGroup(key < 24 ? 0 : key / 12 - 1);
            // Counts the keys of the same colour below this one inside its group.
            int position = 0;
            // E4 (64, white) counts the white keys 60 and 62 and gets position 2. A#4 (70, black)
            // counts 61, 63, 66 and 68 and gets 4. A#0 (22) starts from 21, which is white, so it
            // gets 0.
            for (int k = key < 24 ? 21 : key - key % 12; k < key; k++) {
                if (isWhite(k) == white) {
                    position++;
                }
            }
            note.setPosition(position);
            // The first note's gap is measured from 0. A gap of 1001 ms stores 500, because
            // integer division truncates.
            note.setTime((int) ((ms - lastMs) / 2));
            jsonData.pianosheet[i] = note;
            lastMs = ms;
        }
        return jsonData;
    }

    private static boolean isWhite(int key) {
        // One character per semitone from C to B, with 1 marking a white key.
        return "101011010101".charAt(key % 12) == '1';
    }

    private static double toMs(long tick, TreeMap<Long, Integer> tempos, int division) {
        if ((division & 0x8000) != 0) {
            // SMPTE time: frames per second times ticks per frame.
            return tick * 1000.0 / (-(byte) (division >> 8) * (division & 0xff));
        }
        double ms = 0;
        long at = 0;
        // 500 000 µs per quarter note, i.e. 120 beats per minute, applies until the first tempo
        // event.
        int tempo = 500000;
        // Only changes at or before the tick count, and each stretch between them uses the tempo
        // then in force. With division 480 and no change, tick 960 is 960 × 500000 / 1000 / 480 =
        // 1000 ms.
        for (java.util.Map.Entry<Long, Integer> change : tempos.headMap(tick, true).entrySet()) {
            ms += (change.getKey() - at) * tempo / 1000.0 / division;
            at = change.getKey();
            tempo = change.getValue();
        }
        return ms + (tick - at) * tempo / 1000.0 / division;
    }
}
