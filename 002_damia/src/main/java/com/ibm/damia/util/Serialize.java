package com.ibm.damia.util;

import com.ibm.damia.DamiaException;
import com.ibm.damia.runtime.datamodel.DamiaItem;
import com.ibm.damia.runtime.datamodel.DamiaSequence;
import com.ibm.damia.runtime.datamodel.DamiaTuple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Serialize {
	final static String copyright() { return "\n\nLicensed Materials - Property of Examplesoft\nPackage: com.ibm.damia\n(C) Copyright Examplesoft 2007,2008. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n";}

	//*********************************************************************
	// Serialization ( XML )
	//*********************************************************************

    /**
     * Serialize a Sequence to a XML String
     * 
     * @param itemCollection
     * @return
     * @throws DamiaException
     */
    public static String getSerializedDamiaSequence(List<DamiaItem> itemCollection) throws DamiaException {
        StringBuilder resultDoc = new StringBuilder();

        resultDoc.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        for (DamiaItem item : itemCollection) {
            resultDoc.append(item.getSerializedValue());
        }
        return resultDoc.toString();
    }
	
	private static String bin2hex(byte[] aByte) {
		if ( aByte == null ) return null;
		StringBuilder sb = new StringBuilder(2 * aByte.length);
	    for (int b : aByte) sb.append(Integer.toHexString(b));
	    return sb.toString();
	}
	
	 private static String serializePreviewTuple(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray) 
	    throws DamiaException {
        StringBuilder sb = new StringBuilder();
        int nTuples = tupleArray.size();
        for ( int i = 0; i < nTuples ; i++ ) {
        	if (i == numOfItems ) break;
        	DamiaTuple tuple = tupleArray.get(i);
        	sb.append("<tuple num=\"").append(i).append("\">");
        
    	    //SERIALIZING SEQUENCES IN THE SPECIFIED ORDER
    	    if(inseq!=null){
    	        int nSeqs = inseq.length;
    	        for ( int j =0 ; j < nSeqs; j++ ) {
    	            String seqvar = inseq[j];
    	            sb.append( serializePreviewSequence(seqvar, tuple.getSequence(seqvar), numOfItems));
    	        }
    	    }
    	    // OTHERWISE IN THE TUPLE'S OWN ORDER
    	    else{
    	        Iterator<DamiaSequence> itr = tuple.iterator();
    	        while(itr.hasNext()){
    	            DamiaSequence seq = itr.next();
    	            String seqvar = seq.getName();
    	            sb.append( serializePreviewSequence(seqvar, seq, numOfItems));
    	        }
    	    }
    	    sb.append("</tuple>");
		}
        return sb.toString();
    }
	 
	 private static String feedSerializePreviewTuple(String[] inseq, int bufferSize, ArrayList<DamiaTuple> tupleArray) 
	    throws DamiaException {
	        StringBuilder sb = new StringBuilder();
	        int nTuples = tupleArray.size();
	        for ( int i = 0; i < nTuples ; i++ ) {
	            if (i == bufferSize )
	                break;
	            DamiaTuple tuple = tupleArray.get(i);
	            //SERIALIZING SEQUENCES IN THE SPECIFIED ORDER
	            if(inseq!=null){
	                int nSeqs = inseq.length;
	                for ( int j =0 ; j < nSeqs; j++ ) {
	                    String seqvar = inseq[j];
	                    sb.append( feedSerializePreviewSequence(seqvar, tuple.getSequence(seqvar), bufferSize));
	                }
	            }
	            // OTHERWISE IN THE TUPLE'S OWN ORDER
	            else{
	                Iterator<DamiaSequence> itr = tuple.iterator();
	                while(itr.hasNext()){
	                    DamiaSequence seq = itr.next();
	                    String seqvar = seq.getName();
	                    sb.append( feedSerializePreviewSequence(seqvar, seq , bufferSize));
	                }
	            }
	        }
	        return sb.toString();
	    }

	private static String serializePreviewSequence(String seqvar, DamiaSequence seq, int numOfItems) {
		StringBuilder sb = new StringBuilder();
		sb.append("<seq alias=\"").append(seqvar).append("\">");
		Iterator<DamiaItem>itr = seq.iterator();
		int num = 0;
		while(itr.hasNext() && num!=numOfItems){
			DamiaItem item = itr.next();
			sb.append("<item>").append(item.getSerializedValue()).append("</item>");
			num++;
		}
		sb.append("</seq>");
		return sb.toString();
	}
	
    private static String feedSerializePreviewSequence(String seqvar, DamiaSequence seq,
            int numOfItems) {
        StringBuilder sb = new StringBuilder();
        sb.append("<result>");
        Iterator<DamiaItem>itr = seq.iterator();
        int num = 0;
        while(itr.hasNext() && num!=numOfItems){
            DamiaItem item = itr.next();
            sb.append(item.getSerializedValue());
            num++;
        }
        sb.append("</result>");
        return sb.toString();
    }

	public static String getSerializedPreview(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray)
	    throws DamiaException {
		StringBuilder sb = new StringBuilder();
		sb.append("<preview>");
		sb.append( serializePreviewTuple(inseq, numOfItems, tupleArray));
		sb.append("</preview>");
		return sb.toString();
	}
	
    public static String getFeedSerializedPreview(String[] inseq, int numOfItems, ArrayList<DamiaTuple> tupleArray)
    throws DamiaException {
        StringBuilder sb = new StringBuilder();
        sb.append(feedSerializePreviewTuple(inseq, numOfItems, tupleArray));
        return sb.toString();
    }
}
