/*
 * Configures the generic entity CAS linker with the names ENTFILECASLINKS, fileid and casid.
 */
package com.renrevik.cmee.factory;

import com.renrevik.geneva.rbac.base.GenericEntityCasLinkerImpl;

public class FileCasLinker extends GenericEntityCasLinkerImpl {

    public FileCasLinker() {
        super("ENTFILECASLINKS", "fileid", "casid");
    }
}
