/*
 * Checks ProjectFactory with ExtractionFactory: a registered asset is extracted into a new
 * project, starts as an in-process extraction with an "Active" log row, and counts as a project
 * extraction only after ExtractionFactory sets it to ACCEPT. A second test saves a project several
 * times, then deletes an older copy with overwriting turned off and expects an exception while the
 * project stays active.
 */
package com.renrevik.cmee.factory;

import static com.renrevik.cmee.CoreDb.asset;
import static com.renrevik.cmee.CoreDb.first;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.renrevik.cmee.entity.extraction.Extraction;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.db.DBconnection;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Projects and the extractions of assets into them.
 */
public class ProjectFactoryTest {
    private final ProjectFactory mProjects = ProjectFactory.getInstance();
    private final DBconnection mConn;

    public ProjectFactoryTest() throws Exception {
        mConn = new DBconnection("ProjectFactoryTest");
    }

    @After
    public void cleanup() {
        mConn.cleanup();
    }

    @Test
    public void anExtractedAssetIsEvaluatedThenAcceptedInItsProject() throws Exception {
        long lAssetID = asset(mConn, "Project extracted").getID();
        // The asset is registered before it is extracted.
        AssetFactory.getInstance().register(mConn, lAssetID, 1);
        Project lProject = new Project();
        lProject.setName("Project with extractions");
        lProject.setStartDate(new Date());
        // saveProject returns the stored project, which carries the new ID used below.
        lProject = mProjects.saveProject(mConn, lProject);
        assertEquals("Project with extractions", mProjects.getProject(mConn, lProject.getID()).getName());

        // One asset id passed in gives one entry back.
        assertEquals(1, mProjects.extractAssetsForUserForProject(mConn, 1, lProject.getID(), Arrays.asList(lAssetID)).size());
        List lExtractions = mProjects.getExtractions(mConn, lProject.getID());
        Extraction lExtraction = (Extraction) lExtractions.get(0);
        assertEquals(1, lExtractions.size());
        assertEquals("IN PROCESS", lExtraction.getStatus());
        assertEquals("Active", first(mConn, "select action from projectsassetslog where projectsassetsid = ?", lExtraction.getID()));
        // An extraction still IN PROCESS is not counted by getProjectExtractions.
        assertEquals(0, ExtractionFactory.getInstance().getProjectExtractions(mConn, lProject.getID()).length);

        ExtractionFactory.getInstance().setExtractionState(mConn, lExtraction, ExtractionFactory.ACCEPT);
        assertArrayEquals(new Long[] { lAssetID }, ExtractionFactory.getInstance().getProjectExtractions(mConn, lProject.getID()));
        // Once accepted, the asset lists this project among the projects it was extracted into.
        assertEquals(lProject.getID(), ((Project) AssetFactory.getInstance().getExtractedProjects(mConn, lAssetID).get(0)).getID());
    }

    @Test
    public void aDeleteThatIsRolledBackIsReportedToTheCaller() throws Exception {
        Project lProject = new Project();
        lProject.setName("Project deleted while changed");
        lProject.setStartDate(new Date());
        lProject = mProjects.saveProject(mConn, lProject);
        mProjects.saveProject(mConn, mProjects.getProject(mConn, lProject.getID()));
        // lStale is read between two saves, so it is older than what the last save writes.
        Project lStale = mProjects.getProject(mConn, lProject.getID());
        // The pause puts the last save at a later time than the copy lStale holds.
        Thread.sleep(20);
        mProjects.saveProject(mConn, mProjects.getProject(mConn, lProject.getID()));

        // the stale copy may not overwrite the newer save, so the delete is rolled back
        lStale.setOverWriteFlag(false);
        try {
            mProjects.delete(mConn, lStale);
            fail("the delete was rolled back but reported as done");
        } catch (Exception e) {
            // The project is still active after the failed delete.
            assertFalse(mProjects.loadProject(mConn, lProject.getID()).isInactive());
        }
    }
}
