package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.jcraft.jzlib.CRC32;
import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.DeflaterOutputStream;
import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.InflaterInputStream;
import com.jcraft.jzlib.JZlib;

import main.PathChecks;

/**
 * A .tsk skin archive, which is a standard ZIP file. Packing deflates every file; unpacking reads
 * stored and deflated entries. Entry names are relative to the skin folder and use '/'.
 */
public class TskArchive {
	/* ZIP record signatures: */
	private static final int LOCAL_HEADER = 0x04034b50;
	private static final int CENTRAL_HEADER = 0x02014b50;
	private static final int END_RECORD = 0x06054b50;

	/* Compression methods: */
	private static final int STORED = 0;
	private static final int DEFLATED = 8;

	/* The whole archive, read when it is opened: */
	private byte[] data;

	/* Entry names and the offsets of their central headers in `data`, indexed alike: */
	private Vector names = new Vector();
	private Vector headers = new Vector();

	public TskArchive(String path) throws IOException {
		this.data = readFile(path);

		// The end record closes the file, followed only by an optional comment.
		int pos = this.data.length - 22;
		while (pos >= 0 && this.getInt(pos) != END_RECORD) pos--;
		if (pos < 0) throw new IOException("Bukan arsip TSK: " + path);

		int count = this.getShort(pos + 10);
		pos = this.getInt(pos + 16);

		for (int i = 0; i < count; i++) {
			if (this.getInt(pos) != CENTRAL_HEADER) throw new IOException("Arsip TSK rusak: " + path);

			int nameLength = this.getShort(pos + 28);
			this.names.addElement(new String(this.data, pos + 46, nameLength, "UTF-8"));
			this.headers.addElement(new Integer(pos));
			pos += 46 + nameLength + this.getShort(pos + 30) + this.getShort(pos + 32);
		}
	}

	/* Names of the file entries; folder entries end with '/' and are left out: */
	public String[] listFiles() {
		Vector files = new Vector();

		for (int i = 0; i < this.names.size(); i++) {
			if (!((String) this.names.elementAt(i)).endsWith("/")) files.addElement(this.names.elementAt(i));
		}

		return PathChecks.toArray(files.elements());
	}

	/* Writes the named entries under the folder, making the folders they need: */
	public void extract(String folder, String[] files) throws IOException {
		for (int i = 0; i < files.length; i++) {
			int index = this.names.indexOf(files[i]);
			if (index == -1) throw new IOException("Tidak ada di arsip: " + files[i]);

			int header = ((Integer) this.headers.elementAt(index)).intValue();
			int method = this.getShort(header + 10);
			int local = this.getInt(header + 42);
			int start = local + 30 + this.getShort(local + 26) + this.getShort(local + 28);

			InputStream in = new ByteArrayInputStream(this.data, start, this.getInt(header + 20));
			if (method == DEFLATED) in = new InflaterInputStream(in, new Inflater(true));
			else if (method != STORED) throw new IOException("Metode kompresi tidak didukung: " + files[i]);

			String path = folder + files[i];
			makeFolders(path);

			FileConnection fc = create(path);
			try {
				OutputStream out = fc.openOutputStream();
				copy(in, out);
				out.close();
			} finally {
				fc.close();
			}
		}
	}

	/**
	 * Packs the files under the folder, subfolders kept, into a new archive; ".tsk" is added to
	 * the archive's name when it lacks it, and an archive of that name is replaced.
	 */
	public static void pack(String folder, String archive) throws IOException {
		if (!archive.toLowerCase().endsWith(".tsk")) archive += ".tsk";

		// Listed before the archive is made, so that it never packs itself.
		Vector files = new Vector();
		addFiles(folder, "", files);

		int time = dosTime(Calendar.getInstance());
		ByteArrayOutputStream central = new ByteArrayOutputStream();
		int offset = 0;

		FileConnection fc = create(archive);
		try {
			OutputStream out = fc.openOutputStream();

			for (int i = 0; i < files.size(); i++) {
				String name = (String) files.elementAt(i);
				byte[] content = readFile(folder + name);

				CRC32 crc = new CRC32();
				crc.update(content, 0, content.length);

				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				DeflaterOutputStream deflater = new DeflaterOutputStream(packed,
						new Deflater(JZlib.Z_DEFAULT_COMPRESSION, true));
				deflater.write(content, 0, content.length);
				deflater.close();

				byte[] nameBytes = name.getBytes("UTF-8");
				ByteArrayOutputStream local = new ByteArrayOutputStream();
				writeHeader(local, -1, nameBytes, time, (int) crc.getValue(), packed.size(), content.length);
				writeHeader(central, offset, nameBytes, time, (int) crc.getValue(), packed.size(), content.length);

				local.writeTo(out);
				packed.writeTo(out);
				offset += local.size() + packed.size();
			}

			/* End record: */
			int size = central.size();
			putInt(central, END_RECORD);
			putInt(central, 0); // number of this disk and of the central directory's disk
			putShort(central, files.size());
			putShort(central, files.size());
			putInt(central, size); // central directory size
			putInt(central, offset);
			putShort(central, 0); // comment length

			central.writeTo(out);
			out.close();
		} finally {
			fc.close();
		}
	}

	/* Writes a local header (offset -1) or a central header (its local header's offset): */
	private static void writeHeader(ByteArrayOutputStream out, int offset, byte[] name,
			int time, int crc, int packedSize, int size) {
		putInt(out, offset < 0 ? LOCAL_HEADER : CENTRAL_HEADER);
		if (offset >= 0) putShort(out, 20); // made by version 2.0
		putShort(out, 20); // version 2.0 needed to extract
		putShort(out, 0x800); // names are UTF-8
		putShort(out, DEFLATED);
		putInt(out, time);
		putInt(out, crc);
		putInt(out, packedSize);
		putInt(out, size);
		putShort(out, name.length);
		putShort(out, 0); // extra field length

		if (offset >= 0) {
			putInt(out, 0); // comment length, disk number
			putShort(out, 0); // internal attributes
			putInt(out, 0); // external attributes
			putInt(out, offset);
		}
		out.write(name, 0, name.length);
	}

	/* MS-DOS time in the low half, date in the high half: */
	private static int dosTime(Calendar c) {
		return (c.get(Calendar.YEAR) - 1980) << 25 | (c.get(Calendar.MONTH) + 1) << 21
				| c.get(Calendar.DAY_OF_MONTH) << 16 | c.get(Calendar.HOUR_OF_DAY) << 11
				| c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) >> 1;
	}

	/* Adds the names of the files under folder + prefix, relative to folder: */
	private static void addFiles(String folder, String prefix, Vector files) throws IOException {
		String[] entries = PathChecks.listFolder(folder + prefix);

		for (int i = 0; i < entries.length; i++) {
			if (entries[i].endsWith("/")) addFiles(folder, prefix + entries[i], files);
			else files.addElement(prefix + entries[i]);
		}
	}

	/* Makes each missing folder of the path after its root, such as "e:/a/" and "e:/a/b/" for "e:/a/b/c": */
	private static void makeFolders(String path) throws IOException {
		for (int i = path.indexOf('/', path.indexOf('/') + 1); i != -1; i = path.indexOf('/', i + 1)) {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path.substring(0, i + 1));
			try {
				if (!fc.exists()) fc.mkdir();
			} finally {
				fc.close();
			}
		}
	}

	/* Opens a file for writing, emptied if it exists: */
	private static FileConnection create(String path) throws IOException {
		FileConnection fc = (FileConnection) Connector.open("file:///" + path);

		if (fc.exists()) fc.truncate(0);
		else fc.create();
		return fc;
	}

	private static byte[] readFile(String path) throws IOException {
		FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
		try {
			InputStream in = fc.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return out.toByteArray();
		} finally {
			fc.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;

		while ((n = in.read(buffer, 0, buffer.length)) != -1) out.write(buffer, 0, n);
	}

	private int getShort(int pos) {
		return (this.data[pos] & 0xFF) | (this.data[pos + 1] & 0xFF) << 8;
	}

	private int getInt(int pos) {
		return this.getShort(pos) | this.getShort(pos + 2) << 16;
	}

	private static void putShort(ByteArrayOutputStream out, int value) {
		out.write(value);
		out.write(value >> 8);
	}

	private static void putInt(ByteArrayOutputStream out, int value) {
		putShort(out, value);
		putShort(out, value >> 16);
	}
}
