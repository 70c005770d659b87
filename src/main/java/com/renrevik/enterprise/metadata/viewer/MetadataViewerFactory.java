/*
 * Lists the metadata entries whose type is keyed "common.metadata.viewer", using the
 * IMetadataFactory supplied to the constructor. The two listing methods each look up the type and
 * fetch its entries on the caller's connection. One returns the entry names and the other the
 * entry IDs as strings.
 */
package com.renrevik.enterprise.metadata.viewer;

import com.renrevik.db.DBconnection;
import com.renrevik.geneva.metadata.IMetadataEntry;
import com.renrevik.geneva.metadata.IMetadataFactory;
import com.renrevik.geneva.metadata.IMetadataViewer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @internal
 */
public class MetadataViewerFactory {
  
  private IMetadataFactory mMDFactory;
  
  public MetadataViewerFactory(IMetadataFactory factory) {
    mMDFactory = factory;
  }
  
  public String[] getMetadataViewerNames(DBconnection cxn) throws SQLException {
    List l = new ArrayList();
    // Looks up the viewer entry type first and then fetches every entry of that type. No entries
    // gives a zero-length array.
    IMetadataEntry[] entries = mMDFactory.getMetadata(cxn,mMDFactory.getMetadataEntryType(cxn,"common.metadata.viewer"));
    for(int i=0;i<entries.length;i++) {
      l.add(entries[i].getName());
    }
    return (String[]) l.toArray(new String[0]);
  }

  public String[] getMetadataViewerIDs(DBconnection cxn) throws SQLException {
    List l = new ArrayList();
    IMetadataEntry[] entries = mMDFactory.getMetadata(cxn,mMDFactory.getMetadataEntryType(cxn,"common.metadata.viewer"));
    for(int i=0;i<entries.length;i++) {
      // Concatenating with "" turns the ID into its String form.
      l.add(""+entries[i].getID());
    }
    return (String[]) l.toArray(new String[0]);
  }

  public IMetadataViewer getMetadataViewer(DBconnection cxn, long metadata_type_id) {
    return null;
  }

}
