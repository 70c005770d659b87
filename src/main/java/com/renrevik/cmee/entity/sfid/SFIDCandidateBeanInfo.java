package com.renrevik.cmee.entity.sfid;

import com.renrevik.util.XmlBeanInfo;

/**
 * Describes the attributes of a SFIDCandidate
 * 
 * @see com.renrevik.cmee.entity.sfid.SFIDCandidate
 */

public class SFIDCandidateBeanInfo
    extends XmlBeanInfo {

}
