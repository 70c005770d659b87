package com.renrevik.cmee.factory;

import com.renrevik.cmee.entity.asset.*;
import com.renrevik.cmee.entity.project.*;
import com.renrevik.cmee.entity.extraction.*;
import com.renrevik.db.*;
import java.util.*;
import org.junit.Test;

public class ScratchTest {
    @Test
    public void run() throws Exception {
        DBconnection c = new DBconnection("t");
        try {
            Asset a = com.renrevik.cmee.CoreDb.asset(c, "Scratch extracted");
            AssetFactory.getInstance().register(c, a.getID(), 1);
            Project p = new Project();
            p.setName("Scratch project");
            p.setStartDate(new Date());
            p = ProjectFactory.getInstance().saveProject(c, p);
            System.out.println("PROJECT " + p.getID());
            List l = ProjectFactory.getInstance().extractAssetsForUserForProject(c, 1, p.getID(), Arrays.asList(a.getID()));
            System.out.println("DOWNLOADS " + l);
            System.out.println("EXTRACTIONS " + ProjectFactory.getInstance().getExtractions(c, p.getID()));
            Extraction e = (Extraction) ProjectFactory.getInstance().getExtractions(c, p.getID()).get(0);
            System.out.println("STATUS " + e.getStatus());
            e = ExtractionFactory.getInstance().setExtractionState(c, e, "DEPLOYED");
            System.out.println("STATUS2 " + ExtractionFactory.getInstance().load(c, e.getID()).getStatus());
            System.out.println("EXTRACTED PROJECTS " + AssetFactory.getInstance().getExtractedProjects(c, a.getID()));
        } finally { c.cleanup(); }
    }
}
