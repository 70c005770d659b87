/*
 * Extends Asset with the extractions linked to a project. It derives a combined status from those
 * extractions, where DEPLOYED outranks IN PROCESS, which outranks the first extraction's status.
 * It also reports a fixed active status of 0 and the entity type "projectasset", and uses the id
 * as its select key. The extractions array must be set, through the full constructor or
 * setExtractions, before getStatus or getExtractionCount is called.
 */
package com.renrevik.cmee.entity.project;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.extraction.Extraction;

/**
 * This represents an asset as represented by a project.
 */
public class ProjectAsset extends Asset
{

  public static final String STATUS_PENDING = "PRESCRIBED";
  public static final String STATUS_IN_PROCESS = "IN PROCESS";
  public static final String STATUS_ACCEPT = "ACCEPT";
  public static final String STATUS_REJECTED = "REJECTED";
  public static final String STATUS_DEPLOYED = "DEPLOYED";

  // -------------------------------------------------------------
  // Member variables
  // -------------------------------------------------------------

  Extraction[] extractions;

  // -------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------

  public ProjectAsset()
  {
  }

  /**
   * Fills the inherited fields through Asset's setters and stores the extractions array exactly as
   * given.
   */
  public ProjectAsset(long id, String name, String version, String description, Extraction[] extractions, long assetTypeID)
  {
    this.setID(id);
    this.setName(name);
    this.setVersion(version);
    this.setDescription(description);
    this.setExtractions(extractions);
    this.setTypeID(assetTypeID);
  }

  // -------------------------------------------------------------
  // Getters and Setters
  // -------------------------------------------------------------

  // Build a summary of the extractions status's for the storage/ process status column
  public String getStatus()
  {
    // Takes the first extraction's status. After that, a later DEPLOYED always wins, and a later
    // IN PROCESS wins unless DEPLOYED is already held; any other later status is ignored. For
    // example, ACCEPT, IN PROCESS, REJECTED gives IN PROCESS, and ACCEPT, DEPLOYED, IN PROCESS
    // gives DEPLOYED. No extractions gives "".
    String lStatus = "";

    for (int i = 0; i < extractions.length; i++)
    {
      Extraction lExtraction = extractions[i];
      if (lStatus.equalsIgnoreCase(""))
      {
        lStatus = lExtraction.getStatus();
      }
      else
      {
        String lNextStatus = lExtraction.getStatus();

        if (lNextStatus.equalsIgnoreCase(STATUS_DEPLOYED))
        {
          lStatus = STATUS_DEPLOYED;
        }
        else if (lNextStatus.equalsIgnoreCase(STATUS_IN_PROCESS) &&
            !lStatus.equalsIgnoreCase(STATUS_DEPLOYED))
        {
          lStatus = STATUS_IN_PROCESS;
        }
      }
    }
    return lStatus;
  }

  @Override
  public String toString()
  {
    return this.getLongName();
  }

  public Extraction[] getExtractions()
  {
    return extractions;
  }

  public void setExtractions(Extraction[] e)
  {
    extractions = e;
  }

  public int getExtractionCount()
  {
    // Needs extractions to be set; the no-argument constructor leaves the array null.
    return extractions.length;
  }

  // -------------------------------------------------------------
  @Override
  public int getActiveStatus()
  {
    // Always 0 for a project asset, whatever the inherited Asset holds.
    return 0;
  }

  @Override
  public String getEntityType()
  {
    return "projectasset";
  }
  // -------------------------------------------------------------
  // IHtmlSelectItem
  // -------------------------------------------------------------

  @Override
  public String getKey()
  {
    return String.valueOf(this.getID());
  }

  @Override
  public void setKey(String pKey)
  {
    // A key that is not a decimal long throws NumberFormatException.
    this.setID(Long.parseLong(pKey));
  }
  // -------------------------------------------------------------
} // class ProjectAsset
