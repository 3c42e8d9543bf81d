package com.ibm.damia.extservice.systemt;

import com.ibm.damia.DamiaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * Class that caches all annotator information and sends annotation requests to
 * the SystemT adapter
 */

public class AnnotatorManager {

	/**
	 * Single shared instance. setAnnotatorDataSource must run before getInstance, or
	 * initialization fails.
	 */
	private static AnnotatorManager annotatorManager = new AnnotatorManager();
	private static boolean isSystemTEnabled = false;

	/* Reference to actual annotator repository */
	private AnnotatorDataSource annotatorsDataSource = null;

	/* Reference to actual annotator engine */
	private SystemTAdapter annotationEngine = null;

	private Hashtable<String, String> annotatorsTable;
	private boolean isInitialized = false;

	private AnnotatorManager() {

	}

	/**
	 * The enabled flag is checked only during initialization.
	 */
	public static void setAnnotatorDataSource(
			AnnotatorDataSource annotatorDataSource, boolean enabled) {

		isSystemTEnabled = enabled;
		annotatorManager.annotatorsDataSource = annotatorDataSource;
	}

	public static AnnotatorManager getInstance() throws DamiaException {
		annotatorManager.initializeAnnotators();
		return annotatorManager;
	}

	/**
	 * Initialization is retried on every getInstance until it succeeds. Any failure leaves
	 * isInitialized false.
	 */
	private synchronized void initializeAnnotators() throws DamiaException {

		if (!isInitialized) {

			if (!isSystemTEnabled) {
				throw new DamiaException("CDHEN4560E.annotate.disabled");
			}

			try {
				// Missing engine classes show up as NoClassDefFoundError and are reported as a
				// DamiaException.
				annotationEngine = SystemTAdapter.instance();
			} catch (NoClassDefFoundError e) {
				throw new DamiaException(
						"CDHEN4570E.annotate.systemt_classes_notfound");
			}

			if (annotatorsDataSource == null) {
				// An empty table is set before the failure is reported.
				annotatorsTable = new Hashtable<String, String>();
				throw new DamiaException(
						"CDHEN4540E.annotate.annotators_nodatasource");
			}

			/*
			 * read the aql info from the data source that has the stored aqls
			 */
			HashMap<String, String> annotatorsMap = null;

			try {
				annotatorsMap = annotatorsDataSource.getAnnotatorsInfo();
			} catch (Throwable t) {
				throw new DamiaException(
						"CDHEN4550E.annotate.annotatorsinfo_readfail", t);
			}
			// The Hashtable copy throws NullPointerException on a null map, a null key or a null
			// value.
			annotatorsTable = new Hashtable<String, String>(annotatorsMap);
			isInitialized = true;
		}
	}

	public String[] getAnnotatorsNames() {

		String[] ss;
		// Locking the table keeps the key snapshot consistent with putAll in addAnnotators, since
		// Hashtable methods lock the same object.
		synchronized (annotatorsTable) {
			ss = annotatorsTable.keySet().<String> toArray(new String[0]);
		}

		return ss;
	}

	/**
	 * Adds new aql rules to the repository and registers the annotators they
	 * define.
	 * 
	 * @param aqlRules
	 *            - the new annotator rules
	 * @param name
	 *            - name of the rules
	 * @param description
	 *            - description of the rules
	 * @throws DamiaException
	 */
	public void addAnnotators(byte[] aqlRules, String name, String description)
			throws DamiaException {
		// Order: store the rules, compile them to learn their annotator names, store the
		// name-to-id links, then reload. Any failure, runtime errors included, becomes CDHEN4510E,
		// and steps already done stay in place.
		try {
			// store the aql
			String rulesId = this.annotatorsDataSource.storeAnnnotatorRuleData(
					aqlRules, name, description);
			// get the annotators from the compiled aql
			String[] newAnnotatorNames = getAnnotatorNamesByRulesId(rulesId);
			annotatorsDataSource.storeAnnotatorInfo(newAnnotatorNames, rulesId);

			// reload the annotators table
			annotatorsTable.putAll(annotatorsDataSource.getAnnotatorsInfo());

		} catch (Throwable t) {
			throw new DamiaException(
					"CDHEN4510E.annotate.annotators_addfail", t);
		}
	}

	/**
	 * Names A and B from rules "r1" and C from "r2" give {r1:[A,B], r2:[C]}. One unknown name
	 * fails the whole request before anything is annotated.
	 */
	private HashMap<String, ArrayList<String>> getAnnotatorIds(
			String[] annotatorNames) throws DamiaException {
		// group the annotators by id to make sure that annotators in same id
		// are requested with one annotator rules compile request
		// this stores the annotator names per id in a list
		HashMap<String, ArrayList<String>> annotatorIdMap = new HashMap<String, ArrayList<String>>();
		for (String name : annotatorNames) {
			String aqlId = annotatorsTable.get(name);
			if (aqlId == null) {
				throw new DamiaException(
						"CDHEN4500E.annotate.annotator_not_found",
						new String[] { name });
			} else {
				ArrayList<String> annotatorNamesList = annotatorIdMap
						.get(aqlId);
				if (annotatorNamesList == null) {
					annotatorNamesList = new ArrayList<String>();
					annotatorIdMap.put(aqlId, annotatorNamesList);
				}
				annotatorNamesList.add(name);
			}
		}
		return annotatorIdMap;

	}

	public ArrayList<Annotations> annotate(String docText, String[] annotatorNames)
			throws DamiaException {

		// collect all the annotations into a list
		ArrayList<Annotations> allAnnotationList = new ArrayList<Annotations>();

		HashMap<String, ArrayList<String>> annotatorIdMap = getAnnotatorIds(annotatorNames);

		Set<String> keyset = annotatorIdMap.keySet();

		// One engine request per rules id. HashMap order decides the result order, not the order
		// of the requested names.
		for (String annotatorId : keyset) {

			// do the annotations using the aql
			// it can be possible that multiple annotators are derived from a
			// single aql
			String[] typeNames = new String[1];
			// toArray reuses the one-slot array when the list has one name, and allocates a new
			// array otherwise.
			typeNames = annotatorIdMap
					.get(annotatorId).<String> toArray(typeNames);
			Annotations annotations = null;

			try {
				AnnotationIterator annotationIter = annotationEngine
						.getAnnotations(annotatorId, docText, typeNames);
				annotations = new Annotations(annotationIter);
			} catch (Throwable t) {
				throw new DamiaException(
						"CDHEN4520E.annotate.annotate_error", t);
			}

			allAnnotationList.add(annotations);

		}
		return allAnnotationList;
	}

	private String[] getAnnotatorNamesByRulesId(String annotatorRulesId)
			throws Exception {
		return annotationEngine.getAnnotatorsNames(annotatorRulesId);
	}

	/**
	 * Reads straight from the data source without running initialization.
	 */
	static byte[] getAnnotatorData(String annotatorId) throws Exception {
		return annotatorManager.annotatorsDataSource
				.getAqlRulesData(annotatorId);
	}

}
