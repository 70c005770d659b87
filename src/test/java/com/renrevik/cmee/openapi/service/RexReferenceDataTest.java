/*
 * Runs create, read, update and query for five kinds of reference data over RexAPI, all with one
 * admin token fetched in @BeforeClass. Each test names its entity with unique, then checks each
 * change both in the database and through a SOAP read or query. Every query uses the matching
 * Criteria class with only nameCriteria set and expects the created entity as its first result.
 */
package com.renrevik.cmee.openapi.service;

import static com.renrevik.cmee.openapi.service.RexClient.call;
import static com.renrevik.cmee.openapi.service.RexClient.code;
import static com.renrevik.cmee.openapi.service.RexClient.value;
import static org.junit.Assert.assertEquals;

import com.renrevik.cmee.entity.acceptablevalue.AcceptableValue;
import com.renrevik.cmee.entity.acceptablevalue.AcceptableValueList;
import com.renrevik.cmee.entity.asset.Contact;
import com.renrevik.cmee.entity.relationship.RelationshipType;
import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.query.AcceptableValueListCriteria;
import com.renrevik.cmee.openapi.query.ContactCriteria;
import com.renrevik.cmee.openapi.query.DepartmentCriteria;
import com.renrevik.cmee.openapi.query.RelationshipTypeCriteria;
import com.renrevik.cmee.openapi.query.VendorCriteria;
import com.renrevik.enterprise.department.Department;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Acceptable value lists, relationship types, contacts, vendors and departments over SOAP:
 * create, read, update and query.
 */
public class RexReferenceDataTest {
	/**
	 * Set once by login before any test runs and shared by all of them.
	 */
	private static AuthTokenBean sToken;

	@BeforeClass
	public static void login() throws Exception {
		sToken = RexClient.admin();
	}

	private static String unique(String pPrefix) {
		// The nanoTime suffix keeps names from earlier runs out of the queries below.
		return pPrefix + System.nanoTime();
	}

	@Test
	public void acceptableValueLists() throws Exception {
		String lName = unique("rex-avl-");
		// Two values go in with the list, so the count query must return "2", a string because
		// value reads columns with getString.
		AcceptableValueList lList = call(AcceptableValueList.class, "acceptableValueListCreate", sToken, lName,
			new AcceptableValue[] { new AcceptableValue(0, 0, "red", true), new AcceptableValue(0, 0, "blue", false) });
		assertEquals("2", value("select count(*) from acceptablevalues where listid = ?", lList.getID()));
		// The list is read back before renaming so the update sends the server's copy.
		lList = call(AcceptableValueList.class, "acceptableValueListRead", sToken, lList.getID());
		lList.setName(lName + "-x");
		call(AcceptableValueList.class, "acceptableValueListUpdate", sToken, lList);
		assertEquals(lName + "-x", value("select name from acceptablevaluelists where id = ?", lList.getID()));
		AcceptableValueListCriteria lCriteria = new AcceptableValueListCriteria();
		lCriteria.setNameCriteria(lName + "-x");
		assertEquals(lList.getID(), call(AcceptableValueList[].class, "acceptableValueListQuery", sToken, lCriteria)[0].getID());
	}

	@Test
	public void relationshipTypes() throws Exception {
		String lName = unique("rexrel");
		RelationshipType lType = call(RelationshipType.class, "relationshipTypeCreate", sToken, lName);
		assertEquals(lName, value("select name from relationshiptypes where id = ?", lType.getID()));
		lType.setDisplayPrimary("uses");
		call(RelationshipType.class, "relationshipTypeUpdate", sToken, lType);
		assertEquals("uses", call(RelationshipType.class, "relationshipTypeRead", sToken, lType.getID()).getDisplayPrimary());
		// The new display text must show both in a read and in the stored row.
		assertEquals("uses", value("select displayprimary from relationshiptypes where id = ?", lType.getID()));
		RelationshipTypeCriteria lCriteria = new RelationshipTypeCriteria();
		lCriteria.setNameCriteria(lName);
		assertEquals(lType.getID(), call(RelationshipType[].class, "relationshipTypeQuery", sToken, lCriteria)[0].getID());
	}

	@Test
	public void contacts() throws Exception {
		String lName = unique("rex-contact-");
		Contact lContact = call(Contact.class, "contactCreate", sToken, lName);
		lContact.setEmail("rex@localhost");
		call(Contact.class, "contactUpdate", sToken, lContact);
		// The contact's row is found by its unique full name rather than by ID.
		assertEquals("rex@localhost", value("select email from contacts where fullname = ?", lName));
		assertEquals("rex@localhost", call(Contact.class, "contactRead", sToken, lContact.getID()).getEmail());
		ContactCriteria lCriteria = new ContactCriteria();
		lCriteria.setNameCriteria(lName);
		assertEquals(lContact.getID(), call(Contact[].class, "contactQuery", sToken, lCriteria)[0].getID());
	}

	@Test
	public void vendors() throws Exception {
		String lName = unique("rex-vendor-");
		Vendor lVendor = call(Vendor.class, "vendorCreate", sToken, lName);
		lVendor.setName(lName + "-x");
		// The rename goes to the server, yet the query below still searches for the old name
		// lName.
		call(Vendor.class, "vendorUpdate", sToken, lVendor);
		assertEquals(lName + "-x", value("select name from vendors where id = ?", lVendor.getID()));
		assertEquals(lName + "-x", call(Vendor.class, "vendorRead", sToken, lVendor.getID()).getName());
		VendorCriteria lCriteria = new VendorCriteria();
		lCriteria.setNameCriteria(lName);
		assertEquals(lVendor.getID(), call(Vendor[].class, "vendorQuery", sToken, lCriteria)[0].getID());
	}

	@Test
	public void departments() throws Exception {
		String lName = unique("rex-dept-");
		Department lDept = call(Department.class, "departmentCreate", sToken, lName, "first");
		assertEquals("first", value("select description from departments where name = ?", lName));
		// The department is read back by name, not by the ID returned from departmentCreate.
		lDept = call(Department.class, "departmentRead", sToken, lName);
		lDept.setDescription("second");
		call(Department.class, "departmentUpdate", sToken, lDept);
		assertEquals("second", value("select description from departments where id = ?", lDept.getID()));
		DepartmentCriteria lCriteria = new DepartmentCriteria();
		lCriteria.setNameCriteria(lName);
		assertEquals(lDept.getID(), call(Department[].class, "departmentQuery", sToken, lCriteria)[0].getID());
		// Creating a department with a name already in use must fail with code 8500.
		assertEquals(8500, code("departmentCreate", sToken, lName, "again"));
	}
}
