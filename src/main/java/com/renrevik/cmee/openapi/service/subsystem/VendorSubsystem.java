/*
 * Creates, reads, updates, deletes and searches vendors through VendorFactory from one lazily
 * created shared instance. Each call opens a connection from the token, validates the token, does
 * its factory work, and releases the connection in finally. Create, update and delete run between
 * beginTransaction and commit. Create and update return the vendor as fetched again after the
 * commit, not the object that was passed in.
 */
package com.renrevik.cmee.openapi.service.subsystem;

import com.renrevik.cmee.entity.vendor.Vendor;
import com.renrevik.cmee.factory.VendorFactory;
import com.renrevik.cmee.openapi.databeans.AuthTokenBean;
import com.renrevik.cmee.openapi.messages.OAPIMessages;
import com.renrevik.cmee.openapi.query.VendorCriteria;
import com.renrevik.cmee.util.DebugLog;
import com.renrevik.db.DBconnection;
import com.renrevik.framework.exception.OpenAPIException;
import com.renrevik.geneva.errors.FactoryValidationException;

import java.util.List;

/**
 * Processes vendor primitives in the registry.
 */

public class VendorSubsystem extends SubsystemBase {

    /**
     * Filled once by the private constructor and reused by every call.
     */
    VendorFactory vendorFactory = null;
    protected static VendorSubsystem mInstance = null;

    public static synchronized VendorSubsystem getInstance() {
        if (mInstance == null) {
            mInstance = new VendorSubsystem();
        }
        return mInstance;
    }

    private VendorSubsystem() {
        super();
        vendorFactory = VendorFactory.getInstance();
    }

    public Vendor vendorCreate(AuthTokenBean pAuthToken, String pName) throws OpenAPIException {


        DBconnection lConn = null;

        try {
            // The connection is requested before the token is validated, so an invalid token still
            // opens, and then releases, a connection.
            lConn = this.getConnection(pAuthToken);
            this.validateAuthToken(pAuthToken);


            Vendor lVendor = new Vendor();

            lVendor.setName(pName);

            boolean saved = false;

            this.beginTransaction(lConn);

            try {
                // Factory validation failures become ERR_VENDOR_CANNOT_CREATE carrying the
                // validation results; other exceptions go on to the outer catch and become
                // ERR_UNKNOWN.
                saved = vendorFactory.save(lConn, lVendor);

            } catch (FactoryValidationException e) {
                throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_CREATE, e.getResults());

            } catch (Exception e) {
                throw e;
            }
            // The commit comes before the saved flag is checked, so a false save is committed and
            // then reported as an error.
            this.commit(lConn);
            if (!saved) {
                throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_CREATE);
            }
            // The vendor is fetched again by name and the first match is returned; an empty result
            // throws and is reported as ERR_UNKNOWN.
            return (Vendor) vendorFactory.find(lConn, pName, true).get(0);

        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public Vendor vendorRead(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {

        DBconnection lConn = null;
        try {
            lConn = this.getConnection(pAuthToken);
            this.validateAuthToken(pAuthToken);

            // Every failure, including an invalid token, is reported as ERR_VENDOR_CANNOT_READ.
            return vendorFactory.get(lConn, pID);
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_READ, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public Vendor vendorUpdate(AuthTokenBean pAuthToken, Vendor pVendor) throws OpenAPIException {

        DBconnection lConn = null;

        try {
            lConn = this.getConnection(pAuthToken);
            this.validateAuthToken(pAuthToken);

            this.beginTransaction(lConn);

            boolean saved = false;

            try {

                saved = vendorFactory.save(lConn, pVendor);

            } catch (FactoryValidationException e) {
                // As in create, validation results are attached to ERR_VENDOR_CANNOT_UPDATE; the
                // save flag is checked only after commit.
                throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_UPDATE, e.getResults());
            } catch (Exception e) {
                throw e;
            }

            this.commit(lConn);
            if (!saved) {
                throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_UPDATE);
            }
            // The result is read again by the passed vendor's id.
            return vendorFactory.get(lConn, pVendor.getID());
        } catch (OpenAPIException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_UNKNOWN, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public void vendorDelete(AuthTokenBean pAuthToken, long pID) throws OpenAPIException {
        DBconnection lConn = null;

        try {
            lConn = this.getConnection(pAuthToken);
            this.validateAuthToken(pAuthToken);

            this.beginTransaction(lConn);
            vendorFactory.delete(lConn, pID);
            this.commit(lConn);
        } catch (Exception e) {
            // Every exception, including an invalid token or a failure in delete or commit, is
            // reported as ERR_VENDOR_CANNOT_DELETE.
            throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_DELETE, e);
        } finally {
            cleanupConnection(lConn);
        }
    }

    public Vendor[] vendorQuery(AuthTokenBean pAuthToken, VendorCriteria pQuery) throws OpenAPIException {

        DBconnection lConn = null;
        try {
            lConn = this.getConnection(pAuthToken);
            this.validateAuthToken(pAuthToken);

            // Only the name criterion is used; the list is copied into an array of the same size,
            // and an empty list gives an empty array.
            List vendors = vendorFactory.find(lConn, pQuery.getNameCriteria());
            Vendor[] types = new Vendor[vendors.size()];
            vendors.toArray(types);
            return types;

        } catch (Exception e) {
            DebugLog.getInstance().printStackTrace(e);
            throw new OpenAPIException(OAPIMessages.ERR_VENDOR_CANNOT_QUERY, e);
        } finally {

            cleanupConnection(lConn);
        }


    }
}
