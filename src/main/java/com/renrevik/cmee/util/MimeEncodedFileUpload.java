/*
 * Unpacks a MIME multipart string and writes each part that has a file name into a subdirectory of
 * the configured upload directory. The subdirectory is named by the asset ID. saveFile first
 * resolves the upload root through getUploadDirectory. Before creating the asset directory, it
 * uses isWithin to confirm that the directory stays under that root.
 */
package com.renrevik.cmee.util;

import com.renrevik.enterprise.settings.SettingsBroker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Saves files uploaded in MIME multipart format into
 * the configured upload directory.
 */
public class MimeEncodedFileUpload {

  /**
   * The directory must already exist; it is never created here, and a missing setting or path
   * fails the upload.
   */
  private File getUploadDirectory() throws Exception {
    String upload =
      SettingsBroker.getInstance().getStringSetting("cmee.server.paths.upload");

    if ((upload == null) || (upload.equals(""))) {
      throw new Exception("cmee.server.paths.upload not specificed" +
                          " in the properties file.");
    }
    File uploadDirectory = new File(upload);
    if ((uploadDirectory != null) &&
      (!uploadDirectory.exists() || !uploadDirectory.isDirectory())) {
      throw new Exception("cmee.server.paths.upload=" + upload +
                          " doesn't exist or isn't a directory.");
    }
    return uploadDirectory;
  } // end of getUploadDirectory method

  /**
   * Compares canonical paths, so base /up rejects /up/../etc, which resolves to /etc. Appending
   * the separator stops /up from matching /upx.
   */
  private static boolean isWithin(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    if (targetPath.equals(basePath)) {
      return true;
    }
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.startsWith(prefix);
  }

  public File saveFile(String assetID, String encodedfile) throws Exception {
    File file = null;
    Part part = null;

    // parse the MimeMessage
    Session session = Session.getDefaultInstance(new Properties(), null);
    // getBytes uses the platform default charset to rebuild the message bytes.
    ByteArrayInputStream bais = new ByteArrayInputStream(encodedfile.getBytes());
    MimeMessage msg = new MimeMessage(session, bais);
    // A body that is not multipart fails this cast and throws.
    Multipart mp = (Multipart) msg.getContent();
    int count = mp.getCount();

    File uploadDirectory = getUploadDirectory();

    for (int x = 0; x < count; x++) {
      part = mp.getBodyPart(x);
      String sct = part.getContentType();
      // a part without a content type is rejected
      if (sct == null) {
        throw new Exception("Invalid Part in MimeMessage");
      } else {
        // The containment check runs before mkdirs, so no directory is made outside the upload
        // root.
        File dir = new File(uploadDirectory + File.separator + assetID);
        if (!isWithin(uploadDirectory, dir)) {
          throw new Exception("Invalid asset ID: " + assetID);
        }
        dir.mkdirs();
        // only the last name segment of the uploaded file name is used
        if (part.getFileName() == null) {
          continue;
        }
        File decodedFile = new File(part.getFileName());
        // getName keeps only the last segment, so "a/b/c.txt" is saved as c.txt, and a repeated
        // name overwrites the earlier file.
        file = new File(dir, decodedFile.getName());
        FileOutputStream fout = new FileOutputStream(file);
        try {
          InputStream is = part.getInputStream();
          int i;
          // Copies one byte per read until the stream reports -1.
          while ( (i = is.read()) != -1) {
            fout.write(i);
          }
          fout.flush();
        } finally {
          fout.close();
        }
      }
    }
    // Returns the last file written, or null when no part had a file name.
    return file;
  }

} // end of MimeEncodedFileUpload.java
