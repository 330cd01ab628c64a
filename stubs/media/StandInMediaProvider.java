// Stands in for Android's media provider (authority "media", MediaStore) where the host has none
// (Robolectric): answers image/video/audio queries from the files under a folder on disk (the system
// property "media.root", else the external storage directory) plus the files inserted by
// MediaLoader.notifyMediaScan. Sizes and durations are read from the files (image bounds, MP4 boxes,
// WAV headers). Runs and tests register it: Robolectric.buildContentProvider(StandInMediaProvider.class).create("media").
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Rebuilds its answer by walking the media folder on every query. Unlike Android's media provider,
 * it ignores selection and its arguments, and it sorts only by file modification time, ascending,
 * or descending when the sort order contains DESC, whatever column the sort order names.
 */
public class StandInMediaProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "duration", "width", "height", "date_added", "mime_type"};
    private static final Map<String, String> MIME = new HashMap<>();
    private final Set<String> inserted = new LinkedHashSet<>();

    static {
        for (String pair : ("jpg=image/jpeg,jpeg=image/jpeg,png=image/png,gif=image/gif,webp=image/webp,bmp=image/bmp,"
                + "mp4=video/mp4,3gp=video/3gpp,mkv=video/x-matroska,webm=video/webm,mov=video/quicktime,avi=video/x-msvideo,"
                + "mp3=audio/mpeg,wav=audio/x-wav,m4a=audio/mp4,aac=audio/aac,ogg=audio/ogg,flac=audio/flac,amr=audio/amr").split(",")) {
            String[] kv = pair.split("=");
            MIME.put(kv[0], kv[1]);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/{images|video|audio}/media; any other table lists every media file.
        String table = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        String kind = table.equals("images") ? "image/" : table.equals("video") ? "video/" : table.equals("audio") ? "audio/" : "";
        List<File> files = new ArrayList<>();
        String root = System.getProperty("media.root");
        collect(root != null ? new File(root) : Environment.getExternalStorageDirectory(), files);
        for (String path : inserted) {
            File file = new File(path);
            if (file.isFile() && !files.contains(file)) files.add(file);
        }
        boolean desc = sortOrder != null && sortOrder.toUpperCase(Locale.US).contains("DESC");
        files.sort((a, b) -> Long.compare(desc ? b.lastModified() : a.lastModified(), desc ? a.lastModified() : b.lastModified()));
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        long id = 0;
        for (File file : files) {
            String mime = mime(file);
            // Ids are positions in the sorted list of all media files, so one file's id can change
            // between queries as files are added or their times change, unlike the fixed row ids
            // of Android's provider.
            id++;
            if (mime == null || !mime.startsWith(kind)) continue;
            long[] info = info(file, mime);
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (cursor.getColumnName(i)) {
                    case "_id": row[i] = id; break;
                    case "_data": row[i] = file.getAbsolutePath(); break;
                    case "_display_name": row[i] = file.getName(); break;
                    case "duration": row[i] = mime.startsWith("image/") ? null : info[0]; break;
                    case "width": row[i] = info[1]; break;
                    case "height": row[i] = info[2]; break;
                    case "date_added": row[i] = file.lastModified() / 1000; break;
                    case "mime_type": row[i] = mime; break;
                    default: throw new IllegalArgumentException("Unknown column " + cursor.getColumnName(i));
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString("_data");
        if (path == null || mime(new File(path)) == null) return null;
        inserted.add(new File(path).getAbsolutePath());
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned id is only the count of inserted paths, so it need not match the _id a
        // later query gives that file.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? "vnd.android.cursor.dir/" + segments.get(1) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting rows is refused here, unlike Android's media provider, which deletes the
        // matching rows.
        throw new UnsupportedOperationException("The stand-in media store only lists and adds files");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating rows is refused here as well, unlike Android's media provider, which updates
        // the matching rows.
        throw new UnsupportedOperationException("The stand-in media store only lists and adds files");
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, out);
            else if (mime(child) != null) out.add(child);
        }
    }

    private static String mime(File file) {
        String name = file.getName();
        return MIME.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }

    /** {duration ms, width, height} read from the file. */
    private static long[] info(File file, String mime) {
        long[] out = new long[3];
        if (mime.startsWith("image/")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            out[1] = Math.max(options.outWidth, 0);
            out[2] = Math.max(options.outHeight, 0);
            return out;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (mime.equals("audio/x-wav")) wav(in, out);
            else boxes(in, 0, in.length(), out);
        } catch (IOException e) {
            // Unreadable or not the expected format: no duration or size.
        }
        return out;
    }

    /** RIFF/WAVE: duration = data bytes / byte rate. */
    private static void wav(RandomAccessFile in, long[] out) throws IOException {
        long byteRate = 0;
        for (long pos = 12; pos + 8 <= in.length(); ) {
            in.seek(pos);
            byte[] id = new byte[4];
            in.readFully(id);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("fmt ")) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            } else if (chunk.equals("data") && byteRate > 0) {
                out[0] = size * 1000 / byteRate;
                return;
            }
            pos += 8 + size + (size & 1);
        }
    }

    /** ISO/MP4 boxes: duration from moov/mvhd, picture size from the first trak/tkhd that has one. */
    private static void boxes(RandomAccessFile in, long start, long end, long[] out) throws IOException {
        for (long pos = start; pos + 8 <= end; ) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String box = new String(type, "US-ASCII");
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) return;
            if (box.equals("moov") || box.equals("trak")) {
                boxes(in, pos + header, pos + size, out);
            } else if (box.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (scale > 0) out[0] = duration * 1000 / scale;
            } else if (box.equals("tkhd") && out[1] == 0) {
                int version = in.readUnsignedByte();
                in.skipBytes(3 + (version == 1 ? 32 : 20) + 52);
                out[1] = in.readInt() >>> 16;
                out[2] = in.readInt() >>> 16;
            }
            pos += size;
        }
    }
}
