package com.renrevik.cmee.entity.mystufftab;

import com.renrevik.cmee.entity.asset.ActiveStatus;
import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.asset.RegistrationStatus;
import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.factory.AssetFactory;
import com.renrevik.cmee.factory.ProjectFactory;
import com.renrevik.cmee.factory.RegistrationStatusFactory;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.db.DBcursorEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton that groups one user's projects, active extractions and asset submissions into sorted
 * maps keyed by status, for display.
 */
public class MyStuffFactory
{

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static MyStuffFactory instance = new MyStuffFactory();

  public static MyStuffFactory getInstance()
  {
    return instance;
  }

  /**
   * Get all of the projects of the user broken into
   * a list by the status - Open, Closed
   */
  public TreeMap getProjectsByUserID(DBconnection pConn, long userid)
  {

    // Only statuses that have at least one project become keys, and TreeMap order puts "Closed"
    // before "Open". On any failure the method returns null rather than an empty map, so callers
    // must check for null.
    TreeMap projects = new TreeMap();

    try
    {
      ProjectFactory lProjectFactory = ProjectFactory.getInstance();
      List lProjects = lProjectFactory.getProjectsByUser(pConn, userid);
      Iterator lProjectsIter = lProjects.iterator();

      while (lProjectsIter.hasNext())
      {
        com.renrevik.cmee.entity.project.Project lProject = (com.renrevik.cmee.entity.project.Project) lProjectsIter.next();

        // These strings match Project.getStatusString, so either can be used to look up a folder.
        String lStatus = (lProject.isClosed() ? "Closed" : "Open");
        List folder = (List) projects.get(lStatus);

        if (folder == null)
        {
          folder = new ArrayList();
          projects.put(lStatus, folder);
        }

        folder.add(lProject);

      }
      return projects;

    }
    catch (Exception e)
    {
      DebugLog.getInstance().printStackTrace(e);
      return null;
    }
  }

  /**
   * Get all of the active extractions of the user broken into
   * map by a key which is the status
   */
  public TreeMap getExtractionsByUserID(DBconnection pConn, long userid)
  {

    // Keys are extraction status strings in case-sensitive natural order. There is no catch here,
    // so lookup failures reach the caller instead of becoming null.
    TreeMap extractions = new TreeMap();

    List extractionList = ProjectFactory.getInstance().getExtractionsByUserActive(pConn, userid);

    Iterator itr = extractionList.iterator();

    Extraction extraction;

    while (itr.hasNext())
    {

      extraction = (Extraction) itr.next();
      // A null status makes containsKey throw NullPointerException, because TreeMap uses natural
      // ordering.
      String status = extraction.getStatus();
      List thisStatus = null;

      if (extractions.containsKey(status))
      {
        thisStatus = (List) extractions.get(status);
      }
      else
      {
        thisStatus = new ArrayList();
        extractions.put(status, thisStatus);

      }

      thisStatus.add(extraction);

    }

    return extractions;

  }

  /**
   * Get all of the assets the user submitted and the status of its submission
   * broken into lists keyed in a map by registration status
   */
  public Map getAssetsByUserIDTree(DBconnection pConn, long userid)
  {
    // The public entry point always starts at the top of the registration status hierarchy with
    // level 0.
    return getAssetsByUserIDTree(pConn, userid, 0);
  }

  private Map getAssetsByUserIDTree(DBconnection pConn, long userid, int level)
  {
    return getAssetsByUserIDTree(pConn, userid, null, level);
  }

  // Recursive method to find all values in the RS Tree
  private Map getAssetsByUserIDTree(DBconnection pConn, long userid, RegistrationStatus node, int level)
  {
    // Every call, including each recursive one, reloads the user's assets. The query cost
    // therefore repeats once per branch node visited.
    TreeMap assets = MyStuffFactory.getInstance().getAssetsByUserID(pConn, userid);
    Map ret = new TreeMap();
    boolean topnode = false;

    int max = 1000;

    // A null node means the top level, which is read from the factory's hierarchy instead of a
    // node's children.
    if (node == null)
      topnode = true;

    Map branch;

    // reset branch to the RegistrationStatus Hierarchy
    if (topnode)
    {
      //if at topmost node use factories get_hierarchy Map interface to retrieve top level nodes
      branch = RegistrationStatusFactory.getInstance().getHierarchy();

      // Not top level node
    }
    else
    {
      // Use RegistrationStatus getChildren() Map interface to retrieve all children at this level
      // of the RegistrationStatus Tree
      branch = node.getChildren();

    }

    Iterator rsKeys = branch.keySet().iterator();

    // loop through all the keys on this level of the RS Tree
    while (rsKeys.hasNext())
    {
      // Branch keys must be Integer, or this cast throws ClassCastException.
      Integer rstatusKey = (Integer) rsKeys.next();

      //get RegistrationStatus Object from Map interface keyed by registration status ID
      //get ID from RS object interface
      RegistrationStatus lThisNode = (RegistrationStatus) branch.get(rstatusKey);

      // quick sanity check, should never happen
      if (ret.containsKey(lThisNode.getID()))
      {
        // A duplicate is only logged. A later put for the same ID replaces the earlier entry.
        System.out.println("ERROR: Duplicate Map key: " + lThisNode.getID());
      }
      // if there are no child nodes to this node then it is a leaf node
      // so build the list of assets from assets in this node

      if (lThisNode.hasChildren() == false)
      {
        // The lookup matches only if getID() yields a key equal to the Integer keys built in
        // getAssetsByUserID.
        if (assets.containsKey(lThisNode.getID()))
        {
          ArrayList thisNodeAssets = (ArrayList) assets.get(lThisNode.getID());
          ret.put(lThisNode.getID(), thisNodeAssets);
        }
        // this level of the tree has children registration status nodes, so call the recursive method again
        // with this node to build the lower level tree
      }
      else
      {
        level++;
        // The result is nested: a leaf ID maps to its ArrayList of assets, and a branch ID maps to
        // an inner map. Leaves without assets and empty branches are left out, so a user with no
        // submissions gets an empty map.
        Map inner = this.getAssetsByUserIDTree(pConn, userid, lThisNode, level);
        if (inner.size() > 0)
        {
          ret.put(lThisNode.getID(), inner);
        }
      }
    }
    return ret;
  }

  /**
   * get all of the asset submissions for a user returned as lists keyed by
   * registration status - not tree like structure
   */
  public TreeMap getAssetsByUserID(DBconnection pConn, long userid)
  {

    DBcursorEx cursor = null;
    TreeMap submits = new TreeMap();

    try
    {
      cursor = pConn.getNewCursor("SubmissionsByUser");

      AssetFactory assetFactory = AssetFactory.getInstance();

      Iterator assetIter = assetFactory.getAssetsByUser(pConn, userid).iterator();

      while (assetIter.hasNext())
      {

        Asset asset = (Asset) assetIter.next();

        // An asset is kept when its active status ID is at or below RETIRED's ID, or when it was
        // rejected, whatever its active status. This relies on the numeric order of ActiveStatus
        // IDs.
        if (asset.getActiveStatus() <= ActiveStatus.RETIRED.getID() ||
            asset.getRegistrationStatus() == RegistrationStatusFactory.REJECTED.intValue())
        {

          // Keys are Integer registration status IDs, so folders sort by numeric status ID.
          Integer rstatus = new Integer(asset.getRegistrationStatus());
          ArrayList folder = (ArrayList) submits.get(rstatus);

          if (folder == null)
          {
            folder = new ArrayList();
            submits.put(rstatus, folder);
          }

          folder.add(asset);
        }
      }
      return submits;
    }
    catch (Exception e)
    {
      DebugLog.getInstance().printStackTrace(e);
      // Any exception yields null. The finally block still releases the cursor.
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.cleanup();
    }
  }

  /**
   * set up a new Submission Object with the information of an asset to be nested
   * inside a registration Status node
   */
  public Submission getSubmissionInfo(Asset asset)
  {
    Submission submission = null;

    boolean incomplete = false;

    Integer temp = new Integer(asset.getRegistrationStatus());

    // Integer.equals returns true only when PENDING_REVIEW is also an Integer with the same value.
    // Any other type gives false, and the submission is then never marked incomplete.
    if (temp.equals(RegistrationStatusFactory.PENDING_REVIEW) && asset.getActiveStatus() == ActiveStatus.INCOMPLETE.getID())
    {
      incomplete = true;
    }

    // get registration status object
    RegistrationStatus lRegStatus = RegistrationStatusFactory.getInstance().get(asset.getRegistrationStatus());

    // make submission object for this asset
    submission = new Submission(asset.getID(), asset.getName(), asset.getVersion(),
        lRegStatus, incomplete);

    return submission;
  }

}
