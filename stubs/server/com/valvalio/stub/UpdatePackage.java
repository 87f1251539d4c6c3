// Stand-in for the update package that the update service offers; not a real apk.
package com.valvalio.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The package of a version, made once in the data dir: a zip that holds the version and its notes. */
class UpdatePackage {

	static File of(File data, String apk, String version, String note) throws IOException {
		File f = new File(data, "file/" + apk);
		if (!f.isFile()) {
			f.getParentFile().mkdirs();
			ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write((version + "\n" + note + "\n").getBytes(StubServer.UTF8));
			z.close();
		}
		return f;
	}
}
