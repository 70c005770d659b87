/*
 * Stand-in for the WSAA asset-analyzer SOAP service, which can't be had here. It is NOT the real
 * service: a small Axis service on a loopback port that answers the calls the wsaa import
 * (com.renrevik.ext.wsaa.impexp.WsaaTranslator) makes - login, getAssetType, getAssetCount,
 * getAssets, setAttributeValue - plus getAttributeValue, from the small data set below. Queries
 * filter by asset type and name pattern (* and ? wildcards), paging pages, and the annotations the
 * import writes back are kept and printed. Other calls answer a WsaaExternalException.
 *
 * Run from the project root, after mvn compile:
 *   mvn -q exec:exec -Dexec.executable=java -Dexec.args="-cp %classpath stubs/wsaa/WsaaStandIn.java 8095"
 * It serves http://localhost:8095/axis/services/WsaaService (setting cmee.wsaa.uri), user wsaa,
 * password wsaa (cmee.wsaa.user, cmee.wsaa.password). Its deployment is stubs/wsaa/wsaa.wsdd.
 */

import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetAttributeValue;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaExternalException;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.external.services.WsaaService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.axis.utils.ClassUtils;

public class WsaaStandIn implements WsaaService {
    /** Asset types and the attributes their assets carry. */
    private static final String[][] TYPES = {
        {"Program", "Name", "Language", "Lines"},
        {"Transaction", "Name", "Program"},
    };

    /** The assets: type, id, then the values of the type's attributes in order. */
    private static final String[][] ASSETS = {
        {"Program", "101", "PAYROLL01", "COBOL", "1200"},
        {"Program", "102", "PAYROLL02", "COBOL", "860"},
        {"Program", "103", "INVENTORY", "PL/I", "2400"},
        {"Program", "104", "PAYSLIP", "COBOL", "310"},
        {"Transaction", "201", "PAY1", "PAYROLL01"},
        {"Transaction", "202", "INV1", "INVENTORY"},
    };

    private static final String USER = "wsaa";
    private static final String PASSWORD = "wsaa";

    /** Attribute values by "type/id", the data set's and those written by setAttributeValue. */
    private static final Map<String, Map<String, String>> VALUES = new LinkedHashMap<String, Map<String, String>>();
    private static final Set<String> TOKENS = new TreeSet<String>();

    static {
        for (String[] lAsset : ASSETS) {
            Map<String, String> lValues = new LinkedHashMap<String, String>();
            String[] lNames = type(lAsset[0]);
            for (int i = 1; i < lNames.length; i++) {
                lValues.put(lNames[i], lAsset[i + 1]);
            }
            VALUES.put(lAsset[0] + "/" + lAsset[1], lValues);
        }
    }

    /** Starts the stand-in on the loopback port (0: any free one) with the given deployment. */
    public static SimpleAxisServer start(int pPort, String pWsdd) throws Exception {
        ClassUtils.setClassLoader(WsaaStandIn.class.getName(), WsaaStandIn.class.getClassLoader());
        SimpleAxisServer lServer = new SimpleAxisServer();
        lServer.setMyConfig(new FileProvider(pWsdd));
        lServer.setServerSocket(new ServerSocket(pPort, 50, InetAddress.getLoopbackAddress()));
        lServer.start(true);
        return lServer;
    }

    public static void main(String[] pArgs) throws Exception {
        int lPort = pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 8095;
        start(lPort, pArgs.length > 1 ? pArgs[1] : "stubs/wsaa/wsaa.wsdd");
        System.out.println("WSAA stand-in at http://localhost:" + lPort + "/axis/services/WsaaService");
        Thread.currentThread().join();
    }

    private static String[] type(String pName) {
        for (String[] lType : TYPES) {
            if (lType[0].equals(pName)) {
                return lType;
            }
        }
        return null;
    }

    private static void check(WsaaAuthToken pToken) throws WsaaExternalException {
        synchronized (TOKENS) {
            if (pToken == null || !TOKENS.contains(pToken.getToken())) {
                throw new WsaaExternalException("Not logged in.");
            }
        }
    }

    /** The assets of the query's type whose name matches its pattern, in data set order. */
    private static List<String[]> select(WsaaQuery pQuery) throws WsaaExternalException {
        if (type(pQuery.getAssetTypeName()) == null) {
            throw new WsaaExternalException("Unknown asset type " + pQuery.getAssetTypeName());
        }
        String lPattern = pQuery.getNamePattern() == null || pQuery.getNamePattern().length() == 0 ? "*" : pQuery.getNamePattern();
        Pattern lNames = Pattern.compile(("\\Q" + lPattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
        List<String[]> lRet = new ArrayList<String[]>();
        for (String[] lAsset : ASSETS) {
            if (lAsset[0].equals(pQuery.getAssetTypeName()) && lNames.matcher(lAsset[2]).matches()) {
                lRet.add(lAsset);
            }
        }
        return lRet;
    }

    private static WsaaAssetKey key(String pType, String pId) {
        WsaaAssetKey lKey = new WsaaAssetKey();
        lKey.setTypeName(pType);
        lKey.setId(pId);
        return lKey;
    }

    private static Map<String, String> values(WsaaAssetKey pKey) throws WsaaExternalException {
        Map<String, String> lValues = pKey == null ? null : VALUES.get(pKey.getTypeName() + "/" + pKey.getId());
        if (lValues == null) {
            throw new WsaaExternalException("Unknown asset " + (pKey == null ? null : pKey.getTypeName() + "/" + pKey.getId()));
        }
        return lValues;
    }

    public WsaaAuthToken login(String pUser, String pPassword) throws WsaaExternalException {
        if (!USER.equals(pUser) || !PASSWORD.equals(pPassword)) {
            throw new WsaaExternalException("Login failed for user " + pUser);
        }
        WsaaAuthToken lToken = new WsaaAuthToken();
        synchronized (TOKENS) {
            lToken.setToken("wsaa-" + (TOKENS.size() + 1));
            TOKENS.add(lToken.getToken());
        }
        return lToken;
    }

    public WsaaAssetType getAssetType(WsaaAuthToken pToken, String pType) throws WsaaExternalException {
        check(pToken);
        String[] lType = type(pType);
        if (lType == null) {
            throw new WsaaExternalException("Unknown asset type " + pType);
        }
        WsaaAssetType lRet = new WsaaAssetType();
        String[] lNames = new String[lType.length - 1];
        System.arraycopy(lType, 1, lNames, 0, lNames.length);
        lRet.setAttributeNames(lNames);
        return lRet;
    }

    public int getAssetCount(WsaaAuthToken pToken, WsaaQuery pQuery) throws WsaaExternalException {
        check(pToken);
        return select(pQuery).size();
    }

    /** One page of the query's assets (pages count from 1) with the requested attributes they have. */
    public WsaaAsset[] getAssets(WsaaAuthToken pToken, WsaaQuery pQuery, WsaaPagingData pPaging) throws WsaaExternalException {
        check(pToken);
        List<String[]> lAll = select(pQuery);
        int lFrom = Math.min(lAll.size(), Math.max(0, (pPaging.getPageNumber() - 1) * pPaging.getPageSize()));
        List<String[]> lPage = lAll.subList(lFrom, Math.min(lAll.size(), lFrom + pPaging.getPageSize()));
        WsaaAsset[] lRet = new WsaaAsset[lPage.size()];
        for (int i = 0; i < lRet.length; i++) {
            lRet[i] = new WsaaAsset();
            lRet[i].setKey(key(lPage.get(i)[0], lPage.get(i)[1]));
            Map<String, String> lValues = values(lRet[i].getKey());
            List<WsaaAssetAttributeValue> lAttrs = new ArrayList<WsaaAssetAttributeValue>();
            String[] lNames = pQuery.getRequestedAttributeNames();
            for (String lName : lNames == null ? lValues.keySet().toArray(new String[0]) : lNames) {
                if (lValues.containsKey(lName)) {
                    WsaaAssetAttributeValue lValue = new WsaaAssetAttributeValue();
                    lValue.setName(lName);
                    lValue.setValue(lValues.get(lName));
                    lAttrs.add(lValue);
                }
            }
            lRet[i].setAttributeValues(lAttrs.toArray(new WsaaAssetAttributeValue[0]));
        }
        return lRet;
    }

    public void setAttributeValue(WsaaAuthToken pToken, WsaaAssetKey pKey, String pAttribute, String pValue) throws WsaaExternalException {
        check(pToken);
        synchronized (VALUES) {
            values(pKey).put(pAttribute, pValue);
        }
        System.out.println("annotated " + pKey.getTypeName() + "/" + pKey.getId() + " " + pAttribute + "=" + pValue);
    }

    public String getAttributeValue(WsaaAuthToken pToken, WsaaAssetKey pKey, String pAttribute) throws WsaaExternalException {
        check(pToken);
        synchronized (VALUES) {
            return values(pKey).get(pAttribute);
        }
    }

    private static WsaaExternalException notOffered() {
        return new WsaaExternalException("Not offered by the stand-in.");
    }

    public WsaaAssetKey[] getRelatedAssets(WsaaAuthToken pToken, WsaaAssetKey pKey, String pRelationship) throws WsaaExternalException {
        throw notOffered();
    }

    public WsaaAsset getAsset(WsaaAuthToken pToken, WsaaAssetKey pKey) throws WsaaExternalException {
        throw notOffered();
    }

    public boolean analyze(WsaaAuthToken pToken, String pType, String pId, String pOptions) throws WsaaExternalException {
        throw notOffered();
    }

    public WsaaAssetKey impactAnalysis(WsaaAuthToken pToken, WsaaAssetKey[] pKeys) throws WsaaExternalException {
        throw notOffered();
    }

    public String getVersion() throws WsaaExternalException {
        throw notOffered();
    }

    public void delete(WsaaAuthToken pToken, WsaaAssetKey pKey) throws WsaaExternalException {
        throw notOffered();
    }

    public String getAnalysisStatus(WsaaAuthToken pToken) throws WsaaExternalException {
        throw notOffered();
    }

    public WsaaAssetType[] getAllAssetTypes(WsaaAuthToken pToken) throws WsaaExternalException {
        throw notOffered();
    }
}
