/*
 * Storage contract for annotator rules: maps annotator names to rule ids, returns rule bytes by
 * id, and stores new rules and name-to-id links.
 */
package com.ibm.damia.extservice.systemt;

import java.util.HashMap;

public interface AnnotatorDataSource {

	public HashMap<String,String> getAnnotatorsInfo() throws Exception;
	
	public byte [] getAqlRulesData(String annotatorId) throws Exception;

	public String storeAnnnotatorRuleData(byte[] aqlRules, String name,
			String description) throws Exception;

	public void storeAnnotatorInfo(String[] annotatorNames, String rulesId) throws Exception;

}
