/*
 * Static file helpers with no shared state. Each PGN read or write calls charsetOf, so reading and
 * rewriting a file both use the encoding EncodingDetector reports, with UTF-8 for ASCII or
 * unknown. replaceGame wraps deleteGameText, which loads the whole file, finds line starts with
 * lineOffset and rewrites the file in place. Bitmaps go through writePng into a cache or Pictures
 * folder, and shareFile hands a file to a chooser through the package's FileProvider.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import app.chess.util.encoding.detector.EncodingDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * File helpers: storage roots, PGN file edits (append a game, cut or replace the lines of one),
 * saved objects, bitmaps and sharing a file. PGN text is read and written in the file's own
 * encoding, as EncodingDetector finds it, so that character offsets agree with those of the games
 * reader.
 */
public class FileNameUtil {

    /**
     * The external storage root first, then the root of each other volume that has app storage.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        // The primary root always comes first, even when getExternalFilesDirs reports the same
        // volume; the contains check then skips that copy.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Entries can be null for a volume that is not mounted, hence the null check below.
        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (File dir : appDirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // E.g. /storage/sdcard1/Android/data/<package>/files becomes /storage/sdcard1; a path
            // without /Android/data, or with it at index 0, is kept whole.
            int appPart = path.indexOf("/Android/data");
            if (appPart > 0) {
                path = path.substring(0, appPart);
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static boolean isPgnFile(String name) {
        // The name is lowercased before the test, so "Game.PGN" counts; null gives false.
        return name != null && name.toLowerCase().endsWith(".pgn");
    }

    /**
     * "games.pgn" gives "games"; a name without a dot is returned as is.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".pgn" whole, and "a.b.pgn" gives "a.b" since
        // the last dot is used.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Lines as BufferedReader.readLine counts them; 0 for a missing file.
     */
    public static int countLines(String path) {
        int lines = 0;
        try {
            // readLine ends lines at "\n", "\r" or "\r\n", as lineOffset does, so this count
            // matches the line numbers deleteGameText accepts.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetOf(path)));
            try {
                while (reader.readLine() != null) {
                    lines++;
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * Adds the text at the end of the file, creating it when missing.
     */
    public static boolean appendToFile(String path, String text) {
        try {
            // The charset is detected from the existing text, so appended text is written in the
            // file's own encoding.
            writeText(path, text, true, charsetOf(path));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the text at the end of the file or in place of what it held.
     */
    static void writeText(String path, String text, boolean append, Charset charset) throws IOException {
        // With append false, FileOutputStream truncates the file before writing.
        Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), charset);
        try {
            writer.write(text);
        } finally {
            // Closing flushes the writer's buffered characters into the file.
            writer.close();
        }
    }

    /**
     * Puts pgnText in place of the lines from startLine up to nextStartLine (1-based, the latter
     * not included; -1 for the end of the file). Returns the change in characters, or
     * Long.MAX_VALUE when the file could not be changed.
     */
    public static long replaceGame(String pgnText, int startLine, int nextStartLine, String path) {
        try {
            // Any IOException, a missing file included, becomes Long.MAX_VALUE, the same value
            // deleteGameText returns for a startLine past the end, so callers test one sentinel.
            return deleteGameText(pgnText, startLine, nextStartLine, path);
        } catch (IOException e) {
            e.printStackTrace();
            return Long.MAX_VALUE;
        }
    }

    /**
     * Puts replacement in place of the lines from startLine up to nextStartLine (1-based, the
     * latter not included; -1 for the end of the file) and returns the change in characters, e.g.
     * -120 when a game of 120 characters is cut out. Long.MAX_VALUE when startLine is not in the
     * file.
     */
    public static long deleteGameText(String replacement, int startLine, int nextStartLine, String path) throws IOException {
        File file = new File(path);
        Charset charset = charsetOf(path);
        // The whole file is held as one string, so the line offsets and the rewritten text come
        // from the same copy.
        StringBuilder read = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
        try {
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                read.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        String text = read.toString();
        // E.g. text "a\nb\nc\n" with startLine 2 and nextStartLine 3: start = 2 and end = 4, so
        // "b\n" is replaced, and an empty replacement returns -2.
        int start = lineOffset(text, startLine);
        if (start < 0) {
            return Long.MAX_VALUE;
        }
        // -1, or a line past the end (lineOffset gives -1, below start), makes the cut run to the
        // end of the file; nextStartLine equal to startLine gives an empty range, so the
        // replacement is inserted before that line.
        int end = nextStartLine == -1 ? -1 : lineOffset(text, nextStartLine);
        if (end < start) {
            end = text.length();
        }
        String changed = text.substring(0, start) + replacement + text.substring(end);
        // Written back in full, in the charset the file was read with.
        writeText(path, changed, false, charset);
        // The difference is in characters, not bytes.
        return changed.length() - (long) text.length();
    }

    /**
     * Offset of the first character of the 1-based line, counting "\n", "\r" and "\r\n" as line
     * ends the way LineNumberReader does; -1 when the text has fewer lines.
     */
    private static int lineOffset(String text, int line) {
        int current = 1;
        int i = 0;
        while (current < line) {
            if (i >= text.length()) {
                return -1;
            }
            char c = text.charAt(i++);
            // "\r\n" is stepped over as two characters but counts as one line end, since only c,
            // the "\r", is tested below.
            if (c == '\r' && i < text.length() && text.charAt(i) == '\n') {
                i++;
            }
            if (c == '\n' || c == '\r') {
                current++;
            }
        }
        return i;
    }

    /**
     * UTF-8 also for a plain ASCII file, so that any text may be added to it.
     */
    private static Charset charsetOf(String path) {
        // Detection runs again on every call, so it reflects the file as it is on disk at that
        // moment.
        String encoding = EncodingDetector.detectEncoding(path);
        // A null result also falls back to UTF-8; Charset.forName throws for a name the platform
        // does not support.
        return Charset.forName(encoding != null && !"US-ASCII".equals(encoding) ? encoding : "UTF-8");
    }

    /**
     * Java serialization; null when the file is missing or holds no readable object.
     */
    public static Object readObject(String path) {
        try {
            // The ObjectInputStream constructor reads the stream header, so an empty or
            // non-serialized file fails here and returns null.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file, a bad header and an incompatible class version all arrive here as
            // IOException and give null.
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void writeObject(Object object, String path) {
        try {
            // Replaces any earlier content of the file; the method returns nothing and a failure
            // is only logged.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a PNG in the app's external cache folder (the internal one when there is none), which
     * the file provider shares.
     */
    public static File saveBitmap(Bitmap bitmap, Context context, String name) throws IOException {
        // getExternalCacheDir returns null when external storage is not available.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return writePng(bitmap, new File(dir, name));
    }

    /**
     * Saves a PNG in the folder of that name under the public Pictures folder, e.g.
     * Pictures/AnalyzeThis/name.
     */
    public static File saveBitmap(Bitmap bitmap, Context context, String name, String folder) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        // mkdirs also creates the Pictures folder when it is missing; if it returns false and the
        // folder is still absent, the save fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return writePng(bitmap, new File(dir, name));
    }

    /**
     * As saveBitmap(bitmap, context, name); null when there is no bitmap.
     */
    public static File saveBitmapToFile(Bitmap bitmap, Context context, String name) throws IOException {
        return bitmap == null ? null : saveBitmap(bitmap, context, name);
    }

    private static File writePng(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality of 100 is ignored; compress returning false becomes
            // an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Offers the PGN file to other apps through the file provider of this package.
     */
    public static void shareFile(Context context, File file) {
        // The authority is the package name plus ".provider"; it must match the provider in the
        // manifest, and the file must lie under a path that provider exposes, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The PGN MIME type lets the chooser offer apps that take chess games.
        intent.setType("application/x-chess-pgn");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The file name serves as the chooser's title.
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
