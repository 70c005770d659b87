/*
 * Turns "name=value" command-line arguments into parameters; null entries and arguments without
 * "=" are skipped.
 */
package com.renrevik.util;

import org.apache.oro.text.perl.Perl5Util;

public class CommandLineParameterProvider extends ParameterProviderImpl {

    public CommandLineParameterProvider(String[] pParams) {

        Perl5Util lPerl = new Perl5Util();
        String lName = null;
        String lValue = null;

        for (int i=0;pParams!=null && i<pParams.length;i++) {
            if (pParams[i]==null) continue;
            // The name is everything before the first "=" and the value everything after it, so
            // "mode=a=b" gives name "mode" and value "a=b".
            if (!lPerl.match("m/([^=]*)=(.*)/", pParams[i])) continue;
            lName = lPerl.group(1);
            lValue = lPerl.group(2);
            addParameter(lName,lValue);
        }

    }

}
