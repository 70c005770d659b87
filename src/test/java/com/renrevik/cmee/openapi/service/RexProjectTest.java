/*
 * Exercises project operations of RexAPI: create, read, validate, update, query, member
 * reassignment, a cap on array reads, and linking parents, produced assets and compliance
 * templates. Every change goes as the whole Project plus a ProjectEntities bean listing leaders
 * and the IDs to set, add or remove. It also provides create, which RexExtractionTest reuses to
 * get fresh projects. Results are checked through SOAP reads and direct queries of the projects
 * and entitylinks tables.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.asset.Asset;
import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectSummary;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.ProjectEntities;
import com.renrevik.cmee.openapi.databeans.ProjectUserTypeBean;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.decision.ExtractionReassignmentDecision;
import com.renrevik.cmee.openapi.query.ProjectCriteria;
import com.renrevik.cmee.openapi.service.subsystem.UnitTestSubsystem;
import com.renrevik.enterprise.department.Department;
import com.renrevik.geneva.relationships.RelatedEntity;
import com.renrevik.util.Results;

import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Projects over SOAP.
 */
public class RexProjectTest {
	/**
	 * Set once by login before any test runs and shared by all of them.
	 */
	private static AuthTokenBean sToken;

	@BeforeClass
	public static void login() throws Exception {
		sToken = RexClient.admin();
	}

	/** A new project of its own department, led by admin. */
	static Project create(AuthTokenBean pToken, String pName, String... pMembers) throws Exception {
		// Every project gets its own new department named like the project; with no pMembers the
		// varargs array is empty, not null.
		Project lProject = new Project();
		lProject.setName(pName + System.nanoTime());
		lProject.setDescription("made over SOAP");
		lProject.setStartDate(new Date());
		lProject.setDepartmentID(call(Department.class, "departmentCreate", pToken, lProject.getName(), "").getID());
		ProjectEntities lEntities = new ProjectEntities();
		// Leaders go as ID strings; projectIsCreatedReadUpdatedAndFound shows that leader "1"
		// reads back with the username admin.
		lEntities.setLeaderIDs(new String[] { "1" });
		lEntities.setMemberIDs(pMembers);
		return call(Project.class, "projectCreate", pToken, lProject, lEntities);
	}

	@Test
	public void projectIsCreatedReadUpdatedAndFound() throws Exception {
		Project lProject = create(sToken, "rex-project-");
		assertEquals(lProject.getName(), value("select name from projects where id = ?", lProject.getID()));
		// The project is read back first so the update sends the server's current bean with only
		// the description changed.
		lProject = call(Project.class, "projectRead", sToken, lProject.getID());
		lProject.setDescription("changed");
		ProjectEntities lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		// Validation is made with the same project and entities that the update below sends.
		assertTrue(call(Results.class, "projectValidate", sToken, lProject, lEntities).isSuccess());
		call(Project.class, "projectUpdate", sToken, lProject, lEntities);
		assertEquals("changed", value("select description from projects where id = ?", lProject.getID()));

		ProjectCriteria lCriteria = new ProjectCriteria();
		lCriteria.setNameCriteria(lProject.getName());
		Project[] lFound = call(Project[].class, "projectQuery", sToken, lCriteria);
		assertEquals(lProject.getID(), lFound[0].getID());
		ProjectSummary[] lSummaries = call(ProjectSummary[].class, "projectQuerySummary", sToken, lCriteria);
		assertEquals(lProject.getID(), call(Project[].class, "projectReadArrayFromSummary", sToken, (Object) lSummaries)[0].getID());

		// Leader IDs come back as strings, and the first is the "1" set in create.
		assertEquals("1", call(String[].class, "projectReadLeaderIDs", sToken, lProject)[0]);
		RbacRegistrySecUserBean[] lLeaders = call(RbacRegistrySecUserBean[].class, "projectReadLeaders", sToken, lProject);
		assertEquals("admin", lLeaders[0].getValue(RbacRegistrySecUserBean.USERNAME));
	}

	@Test
	public void membersAreReassignedAndReadsAreCapped() throws Exception {
		String lName = "rexmember" + System.nanoTime();
		// The new user's ID is read from the returned bean as a string and used as the member ID.
		String lMember = (String) call(RbacRegistrySecUserBean.class, "userCreate", sToken, lName, "Rex", "Member", lName + "@localhost",
			"secret", false, true, true).getValue(RbacRegistrySecUserBean.ID);
		Project lFrom = create(sToken, "rex-from-", lMember);
		Project lTo = create(sToken, "rex-to-");
		// The member list is compared as a List so a mismatch shows both arrays' contents.
		assertEquals(Arrays.asList(lMember), Arrays.asList(call(String[].class, "projectReadMemberIDs", sToken, lFrom)));

		ExtractionReassignmentDecision lDecision = new ExtractionReassignmentDecision();
		lDecision.setReassignUserID(Long.parseLong(lMember));
		lDecision.setProjectID(lTo.getID());
		lDecision.setReassignType(new ProjectUserTypeBean().getUserTypeMember());
		// The decision moves the member from lFrom into lTo with the member type; the call's
		// result is discarded.
		call(null, "projectReassignUsers", sToken, lFrom, new ExtractionReassignmentDecision[] { lDecision });
		assertEquals(0, call(String[].class, "projectReadMemberIDs", sToken, lFrom).length);
		// The member must now appear as secondaryentityid of an entitylinks row whose primary is
		// lTo and whose relationship type is 109.
		assertEquals(lMember, value("select secondaryentityid from entitylinks where primaryentityid = ? and relationshiptypeid = 109", lTo.getID()));

		// With the setting at "1", reading two projects at once must fail with code 9017; the
		// finally block sets it back to "0" even when the assertion fails, so other tests never
		// see the cap.
		UnitTestSubsystem.getInternalInstance().testSetSetting("cmee.extframework.projects.max", "1");
		try {
			assertEquals(9017, code("projectReadArray", sToken, new long[] { lFrom.getID(), lTo.getID() }));
		} finally {
			UnitTestSubsystem.getInternalInstance().testSetSetting("cmee.extframework.projects.max", "0");
		}
	}

	@Test
	public void parentsProducedAssetsAndTemplatesAreLinkedAndUnlinked() throws Exception {
		Project lParent = create(sToken, "rex-parent-");
		Project lChild = create(sToken, "rex-child-");
		String lAsset = String.valueOf(call(Asset.class, "assetCreate", sToken, "rex-produced-" + System.nanoTime(), "1.0", 1L).getID());
		String lTemplate = String.valueOf(call(Asset.class, "assetCreate", sToken, "rex-template-" + System.nanoTime(), "1.0", 1L).getID());
		ProjectEntities lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		// One update on the child links the parent, a produced asset and a compliance template
		// together.
		lEntities.setParentIDs(new String[] { String.valueOf(lParent.getID()) });
		lEntities.setAssetIDs(new String[] { lAsset });
		lEntities.setAddedComplianceTemplateIDs(new String[] { lTemplate });
		call(Project.class, "projectUpdate", sToken, lChild, lEntities);

		assertEquals(lChild.getID(), call(Project[].class, "projectReadChildProjects", sToken, lParent)[0].getID());
		assertEquals(String.valueOf(lParent.getID()), call(String[].class, "projectReadParentProjectIDs", sToken, lChild)[0]);
		assertEquals(lAsset, String.valueOf(call(Asset[].class, "projectReadProducedAssets", sToken, lChild)[0].getID()));
		// The applied template comes back as a RelatedEntity whose ID is an entitylinks row, so
		// the template's asset ID is read from that row of type 116.
		long lLink = call(RelatedEntity[].class, "projectReadAppliedComplianceTemplates", sToken, lChild)[0].getID();
		assertEquals(lTemplate, value("select secondaryentityid from entitylinks where id = ? and relationshiptypeid = 116", lLink));
		// The asset added through setAssetIDs shows up only as produced, not as prescribed.
		assertEquals(0, call(Asset[].class, "projectReadPrescribedAssets", sToken, lChild).length);

		// A fresh bean carries only the removals plus the required leader, so nothing else is
		// added again.
		lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		lEntities.setRemovedParentIDs(new String[] { String.valueOf(lParent.getID()) });
		lEntities.setRemovedAssetIDs(new String[] { lAsset });
		lEntities.setRemovedComplianceTemplateIDs(new String[] { lTemplate });
		call(Project.class, "projectUpdate", sToken, lChild, lEntities);
		// The parent link is checked from the parent's side to show both directions are removed.
		assertEquals(0, call(String[].class, "projectReadChildProjectIDs", sToken, lParent).length);
		assertEquals(0, call(String[].class, "projectReadProducedAssetIDs", sToken, lChild).length);
		assertEquals(0, call(RelatedEntity[].class, "projectReadAppliedComplianceTemplates", sToken, lChild).length);
	}

	/** Leaders and templates given only as added (and removed) IDs. */
	@Test
	public void addedLeadersValidateAndTemplatesAreAddedAndRemovedInOneUpdate() throws Exception {
		Project lProject = create(sToken, "rex-templates-");
		ProjectEntities lEntities = new ProjectEntities();
		// Only added leader IDs are set, with no full leader list, and validation must still
		// succeed.
		lEntities.setAddedLeaderIDs(new String[] { "1" });
		assertTrue(call(Results.class, "projectValidate", sToken, lProject, lEntities).isSuccess());

		String lOld = String.valueOf(call(Asset.class, "assetCreate", sToken, "rex-old-template-" + System.nanoTime(), "1.0", 1L).getID());
		String lNew = String.valueOf(call(Asset.class, "assetCreate", sToken, "rex-new-template-" + System.nanoTime(), "1.0", 1L).getID());
		lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		lEntities.setAddedComplianceTemplateIDs(new String[] { lOld });
		call(Project.class, "projectUpdate", sToken, lProject, lEntities);
		// lEntities is reused and still holds leader "1"; this second update adds the new template
		// and removes the old one in a single call.
		lEntities.setAddedComplianceTemplateIDs(new String[] { lNew });
		lEntities.setRemovedComplianceTemplateIDs(new String[] { lOld });
		call(Project.class, "projectUpdate", sToken, lProject, lEntities);
		RelatedEntity[] lTemplates = call(RelatedEntity[].class, "projectReadAppliedComplianceTemplates", sToken, lProject);
		// Exactly one template remains, and its link row must point to the new template.
		assertEquals(1, lTemplates.length);
		assertEquals(lNew, value("select secondaryentityid from entitylinks where id = ? and relationshiptypeid = 116", lTemplates[0].getID()));
	}
}
