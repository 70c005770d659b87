package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.cmee.entity.project.Project;
import com.renrevik.cmee.entity.project.ProjectSummary;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.databeans.ProjectEntities;
import com.renrevik.cmee.openapi.databeans.RbacRegistrySecUserBean;
import com.renrevik.cmee.openapi.query.ProjectCriteria;
import com.renrevik.enterprise.department.Department;
import com.renrevik.util.Results;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Projects over SOAP.
 */
public class RexProjectTest {
	private static AuthTokenBean sToken;
	private static long sDepartment;

	@BeforeClass
	public static void login() throws Exception {
		sToken = RexClient.admin();
		sDepartment = call(Department.class, "departmentCreate", sToken, "rex-projects-" + System.nanoTime(), "").getID();
	}

	static Project create(String pName, String[] pParents) throws Exception {
		Project lProject = new Project();
		lProject.setName(pName + System.nanoTime());
		lProject.setDescription("made over SOAP");
		lProject.setStartDate(new Date());
		lProject.setDepartmentID(sDepartment);
		ProjectEntities lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		lEntities.setParentIDs(pParents);
		return call(Project.class, "projectCreate", sToken, lProject, lEntities);
	}

	@Test
	public void projectIsCreatedReadUpdatedAndFound() throws Exception {
		Project lProject = create("rex-project-", null);
		assertEquals(lProject.getName(), value("select name from projects where id = ?", lProject.getID()));
		lProject = call(Project.class, "projectRead", sToken, lProject.getID());
		lProject.setDescription("changed");
		ProjectEntities lEntities = new ProjectEntities();
		lEntities.setLeaderIDs(new String[] { "1" });
		assertTrue(call(Results.class, "projectValidate", sToken, lProject, lEntities).isSuccess());
		call(Project.class, "projectUpdate", sToken, lProject, lEntities);
		assertEquals("changed", value("select description from projects where id = ?", lProject.getID()));

		ProjectCriteria lCriteria = new ProjectCriteria();
		lCriteria.setNameCriteria(lProject.getName());
		Project[] lFound = call(Project[].class, "projectQuery", sToken, lCriteria);
		assertEquals(lProject.getID(), lFound[0].getID());
		ProjectSummary[] lSummaries = call(ProjectSummary[].class, "projectQuerySummary", sToken, lCriteria);
		assertEquals(lProject.getID(), call(Project[].class, "projectReadArrayFromSummary", sToken, (Object) lSummaries)[0].getID());

		assertEquals("1", call(String[].class, "projectReadLeaderIDs", sToken, lProject)[0]);
		RbacRegistrySecUserBean[] lLeaders = call(RbacRegistrySecUserBean[].class, "projectReadLeaders", sToken, lProject);
		assertEquals("admin", lLeaders[0].getValue(RbacRegistrySecUserBean.USERNAME));
	}
}
