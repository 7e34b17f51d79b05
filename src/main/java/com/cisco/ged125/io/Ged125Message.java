/*
 * Base type for GED-125 messages, holding a final header, plus registries and helpers used to
 * build messages. CLASSES maps a numeric wire type, and for SERVICE_CONTROL also a subtype, to a
 * message class; SIMCLASSES holds the same mapping keyed by the constants' names as strings. Each
 * registry is a singleton filled once when its class loads. The static gen helpers turn a
 * Hashtable of string parameters into field values. They pick keys by prefix (ms_, cv_, ecc_,
 * trunk_, status_), parse the number after the prefix, and return null when no key matches.
 */
package com.cisco.ged125.io;

import com.cisco.util.MultiLevelHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class Ged125Message implements Ged125MessageConstants	{
	public static final
	Class[]		CTOR_PARAMS		=	new Class[] {Ged125MessageHeader.class, Ged125InputStream.class};
    /**
     * Supplies the length and type string that toString and paramString print.
     */
    public final Ged125MessageHeader	mhdr;

	Ged125Message()
	{
		// Leaves the header null, so toString and paramString, which dereference it, need an
		// instance built with the header-taking constructor.
		this.mhdr	=	null;
	}
	

    protected Ged125Message(Ged125MessageHeader mhdr) {
        this.mhdr	=	mhdr;
    }

    /**
     * The body is empty, so a subclass that does not override this writes no bytes.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException
	{ }
	public String toString()
	{
		// Example: a header of length 20 prints as the type string followed by [length=20]; an
		// override of paramString changes what appears inside the brackets.
		return mhdr.typeString() + '[' + paramString() + ']';
	}


	public String paramString()
	{
		return "length=" + mhdr.length;
	}

    /**
     * Singleton registry from wire type to message class: top-level types are keyed by type alone,
     * while SERVICE_CONTROL messages need a second key, the subtype.
     */
    public static class CLASSES extends MultiLevelHashMap
	{
		private static CLASSES	instance	=	new CLASSES();
		private CLASSES()
		{
			super(50);
			
			put(FAILURE_CONF, Ged125FailureConf.class);
			put(FAILURE_EVENT, Ged125FailureEvent.class);
			put(OPEN_REQ, Ged125OpenReq.class);
			put(OPEN_CONF, Ged125OpenConf.class);
			put(HEARTBEAT_REQ, Ged125HeartbeatReq.class);
			put(HEARTBEAT_CONF, Ged125HeartbeatConf.class);
			put(CLOSE_REQ, Ged125CloseReq.class);
			put(CLOSE_CONF, Ged125CloseConf.class);
			put(INIT_DATA_REQ, Ged125InitDataReq.class);
			put(POLL_TRKGRP_DATA_REQ, Ged125PollTrkgrpDataReq.class);
			put(POLL_SERVICE_DATA_REQ, Ged125PollServiceDataReq.class);
			put(POLL_VRU_STATUS_REQ, Ged125PollVRUStatusReq.class);
			put(TIME_SYNCH_REQ, Ged125TimeSynchReq.class);
			put(REGISTER_VARIABLES, Ged125RegisterVariables.class);
			
			
			// Every entry from here on sits under SERVICE_CONTROL, so look it up with the
			// two-argument get(type, subtype).
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_REQ, Ged125InitServiceCtrlReq.class);
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_CONF, Ged125InitServiceCtrlConf.class);
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_DATA, Ged125InitServiceCtrlData.class);
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_END, Ged125InitServiceCtrlEnd.class);
			put(SERVICE_CONTROL, NEW_CALL, Ged125NewCall.class);
			put(SERVICE_CONTROL, REQUEST_INSTRUCTION, Ged125RequestInstruction.class);
			put(SERVICE_CONTROL, RUN_SCRIPT_REQ, Ged125RunScriptReq.class);
			put(SERVICE_CONTROL, RUN_SCRIPT_RESULT, Ged125RunScriptResult.class);
			put(SERVICE_CONTROL, CONNECT, Ged125Connect.class);
			put(SERVICE_CONTROL, CONNECT_TO_RESOURCE, Ged125ConnectToResource.class);
			put(SERVICE_CONTROL, RESOURCE_CONNECTED, Ged125ResourceConnected.class);
			put(SERVICE_CONTROL, TEMPORARY_CONNECT, Ged125TemporaryConnect.class);
			put(SERVICE_CONTROL, EVENT_REPORT, Ged125EventReport.class);
			put(SERVICE_CONTROL, DIALOGUE_FAILURE_CONF, Ged125DialogueFailureConf.class);
			put(SERVICE_CONTROL, DIALOGUE_FAILURE_EVENT, Ged125DialogueFailureEvent.class);
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_TRKGRP, Ged125InitServiceCtrlTrkgrp.class);
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_SERVICE, Ged125InitServiceCtrlService.class);
			put(SERVICE_CONTROL, INIT_SERVICE_CTRL_VRU, Ged125InitServiceCtrlVRU.class);
			put(SERVICE_CONTROL, TRKGRP_STATUS, Ged125TrkgrpStatus.class);
			put(SERVICE_CONTROL, SERVICE_STATUS, Ged125ServiceStatus.class);
			put(SERVICE_CONTROL, VRU_STATUS, Ged125VRUStatus.class);
			put(SERVICE_CONTROL, CANCEL, Ged125Cancel.class);
			put(SERVICE_CONTROL, RELEASE, Ged125Release.class);
			put(SERVICE_CONTROL, NEW_DIALOGUE, Ged125NewDialogue.class);
			put(SERVICE_CONTROL, MICROAPP_CONTEXT, Ged125MicroappContext.class);
			put(SERVICE_CONTROL, MICROAPP_PLAY, Ged125MicroappPlay.class);
			put(SERVICE_CONTROL, MICROAPP_PLAY_CONTINUE, Ged125MicroappPlayContinue.class);
			put(SERVICE_CONTROL, MICROAPP_COLLECT_DATA, Ged125MicroappCollectData.class);
			put(SERVICE_CONTROL, MICROAPP_MENU, Ged125MicroappMenu.class);
			put(SERVICE_CONTROL, MICROAPP_RESULT, Ged125MicroappResult.class);
		}
		private void put(int type, Class msgClass)
		{
			// Boxes the int so stored keys are Integer, matching the boxing done in both get
			// methods.
			put(Integer.valueOf(type), msgClass);
		}
		private void put(int type, int subtype, Class msgClass)
		{
			put(Integer.valueOf(type), Integer.valueOf(subtype), msgClass);
		}
		public static Class get(int type)
		{
			return (Class) instance.get(Integer.valueOf(type));
		}
		public static Class get(int type, int subtype)
		{
			return (Class) instance.get(Integer.valueOf(type), Integer.valueOf(subtype));
		}
	}
	
    /**
     * Maps upper-case three-letter day abbreviations to the index strings 1 for SUN through 7 for
     * SAT.
     */
    private static class DOW extends HashMap
	{
		private static DOW	instance	=	new DOW();
		private DOW()
		{
			put("SUN", "1");
			put("MON", "2");
			put("TUE", "3");
			put("WED", "4");
			put("THU", "5");
			put("FRI", "6");
			put("SAT", "7");
		}
		static String getIndex(String dayOfWeek)
		{
			if (dayOfWeek != null)
			{
				String	index	=	(String) instance.get(dayOfWeek);
				// Lookups are case-sensitive: MON gives 2, but mon, an unknown day or null all
				// give the empty string.
				return (index == null) ? "" : index;
			}
			return "";
		}
	}
	
	/**
	 * Parameter types of a constructor that takes only a Hashtable of parameters, the alternative
	 * shape to CTOR_PARAMS.
	 */
	public static final
	Class[]		SIM_CTOR_PARAMS		=	new Class[] {Hashtable.class};
	
	/**
	 * Same type-to-class mapping as CLASSES, keyed by the constants' names as strings, e.g.
	 * SERVICE_CONTROL then NEW_CALL; an entry added to one registry has to be added to the other
	 * by hand to keep them aligned.
	 */
	public static class SIMCLASSES extends MultiLevelHashMap
	{
		private static SIMCLASSES	instance	=	new SIMCLASSES();
		private SIMCLASSES()
		{
			super(50);
			
			put("FAILURE_CONF", Ged125FailureConf.class);
			put("FAILURE_EVENT", Ged125FailureEvent.class);
			put("OPEN_REQ", Ged125OpenReq.class);
			put("OPEN_CONF", Ged125OpenConf.class);
			put("HEARTBEAT_REQ", Ged125HeartbeatReq.class);
			put("HEARTBEAT_CONF", Ged125HeartbeatConf.class);
			put("CLOSE_REQ", Ged125CloseReq.class);
			put("CLOSE_CONF", Ged125CloseConf.class);
			put("INIT_DATA_REQ", Ged125InitDataReq.class);
			put("POLL_TRKGRP_DATA_REQ", Ged125PollTrkgrpDataReq.class);
			put("POLL_SERVICE_DATA_REQ", Ged125PollServiceDataReq.class);
			put("POLL_VRU_STATUS_REQ", Ged125PollVRUStatusReq.class);
			put("TIME_SYNCH_REQ", Ged125TimeSynchReq.class);
			put("REGISTER_VARIABLES", Ged125RegisterVariables.class);
			
			
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_REQ", Ged125InitServiceCtrlReq.class);
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_CONF", Ged125InitServiceCtrlConf.class);
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_DATA", Ged125InitServiceCtrlData.class);
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_END", Ged125InitServiceCtrlEnd.class);
			put("SERVICE_CONTROL", "NEW_CALL", Ged125NewCall.class);
			put("SERVICE_CONTROL", "REQUEST_INSTRUCTION", Ged125RequestInstruction.class);
			put("SERVICE_CONTROL", "RUN_SCRIPT_REQ", Ged125RunScriptReq.class);
			put("SERVICE_CONTROL", "RUN_SCRIPT_RESULT", Ged125RunScriptResult.class);
			put("SERVICE_CONTROL", "CONNECT", Ged125Connect.class);
			put("SERVICE_CONTROL", "CONNECT_TO_RESOURCE", Ged125ConnectToResource.class);
			put("SERVICE_CONTROL", "RESOURCE_CONNECTED", Ged125ResourceConnected.class);
			put("SERVICE_CONTROL", "TEMPORARY_CONNECT", Ged125TemporaryConnect.class);
			put("SERVICE_CONTROL", "EVENT_REPORT", Ged125EventReport.class);
			put("SERVICE_CONTROL", "DIALOGUE_FAILURE_CONF", Ged125DialogueFailureConf.class);
			put("SERVICE_CONTROL", "DIALOGUE_FAILURE_EVENT", Ged125DialogueFailureEvent.class);
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_TRKGRP", Ged125InitServiceCtrlTrkgrp.class);
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_SERVICE", Ged125InitServiceCtrlService.class);
			put("SERVICE_CONTROL", "INIT_SERVICE_CTRL_VRU", Ged125InitServiceCtrlVRU.class);
			put("SERVICE_CONTROL", "TRKGRP_STATUS", Ged125TrkgrpStatus.class);
			put("SERVICE_CONTROL", "SERVICE_STATUS", Ged125ServiceStatus.class);
			put("SERVICE_CONTROL", "VRU_STATUS", Ged125VRUStatus.class);
			put("SERVICE_CONTROL", "CANCEL", Ged125Cancel.class);
			put("SERVICE_CONTROL", "RELEASE", Ged125Release.class);
			put("SERVICE_CONTROL", "NEW_DIALOGUE", Ged125NewDialogue.class);
			put("SERVICE_CONTROL", "MICROAPP_CONTEXT", Ged125MicroappContext.class);
			put("SERVICE_CONTROL", "MICROAPP_PLAY", Ged125MicroappPlay.class);
			put("SERVICE_CONTROL", "MICROAPP_PLAY_CONTINUE", Ged125MicroappPlayContinue.class);
			put("SERVICE_CONTROL", "MICROAPP_COLLECT_DATA", Ged125MicroappCollectData.class);
			put("SERVICE_CONTROL", "MICROAPP_MENU", Ged125MicroappMenu.class);
			put("SERVICE_CONTROL", "MICROAPP_RESULT", Ged125MicroappResult.class);
		}
		public static Class getClass(String type)
		{
			return (Class) instance.get(type);
		}
		public static Class getClass(String type, String subtype)
		{
			return (Class) instance.get(type, subtype);
		}
	}
	/**
	 * Parses a semicolon-separated media specifier whose first character picks the kind: D for
	 * data playback, T for text-to-speech, anything else for the URL kind. An empty string yields
	 * a null media type with a zero kind character, and a null param throws NullPointerException
	 * at length().
	 */
	public static Ged125MediaType genMediaType(String param)
	{
		if (param.length() == 0) {
			return new Ged125NullMediaType('\0');
		}
		// StringTokenizer drops empty tokens, so D;;x;y counts as three tokens and fails the count
		// check instead of producing an empty field.
		StringTokenizer tokenizer	=	new StringTokenizer(param, ";");
		int		count		=	tokenizer.countTokens();
		String[]		tokens		=	new String[count];
		for (int jj = 0; jj < count; jj++)
			tokens[jj]	=	tokenizer.nextToken();
		
		Ged125MediaType mtype = null;
		// If param holds only semicolons, count is zero and tokens[0] throws
		// ArrayIndexOutOfBoundsException.
		switch (tokens[0].charAt(0))
		{
		case 'D':
			if (count != 4)
				throw new IllegalArgumentException("You need 4 arguments for TTS Media Specifier");
			// Example: D;t;f;MON, when t maps to the day-of-week playback type, sends 2 as the
			// value; any other type sends the fourth token unchanged.
			int type = PLAYBACK_TYPE.toType(tokens[1]);
			// this playback type takes a day of week, sent as its index
			if (type == PLAYBACK_TYPE_DOW)
				mtype	=	new Ged125DataMediaType(tokens[0].charAt(0),
					type, PLAYBACK_FORMAT.toFormat(tokens[2]),
					DOW.getIndex(tokens[3]));
			else
				mtype	=	new Ged125DataMediaType(tokens[0].charAt(0),
					type, PLAYBACK_FORMAT.toFormat(tokens[2]), tokens[3]);
			break;
		case 'T':
			if (count != 2)
				throw new IllegalArgumentException("You need 2 arguments for TTS Media Specifier");
			// Example: T;Hello gives kind T and text Hello; a semicolon inside the text would
			// split it and fail the two-token check.
			mtype	=	new Ged125TTSMediaType(tokens[0].charAt(0), tokens[1]);
			break;
		default:
			if (count != 3)
				throw new IllegalArgumentException("You need 3 arguments for URL Media Specifier");
			// Only the first character of the second token is kept: U;A;file.wav passes U, A and
			// file.wav.
			mtype	=	new Ged125URLMediaType(tokens[0].charAt(0), tokens[1].charAt(0), tokens[2]);
			break;
		}
		return mtype;
	}
	
	/**
	 * Collects every key starting with ms_, sorts the keys as strings and converts each value with
	 * genMediaType, so the array order follows the sorted keys; returns null when no such key
	 * exists.
	 */
	public static Ged125MediaType[] genMediaTypes(Hashtable paramTable)
	{
		Enumeration		enumKeys	=	paramTable.keys();
		String		msKey,		param;
		String[]		keys;
		Ged125MediaType[]	mtypes;
		int		size;
		ArrayList		list		=	new ArrayList();
		
		
		while (enumKeys.hasMoreElements())
		{ 
			msKey	=	(String) enumKeys.nextElement();
			if (msKey.startsWith("ms_"))
				list.add(msKey);

		}
		size	=	list.size();
		if (size == 0)
		  return null;

		keys	=	new String[size];
		list.toArray(keys);
		// Sorting is lexicographic, so ms_10 comes before ms_2 unless the numbers are zero-padded.
		Arrays.sort(keys);

		mtypes	=	new Ged125MediaType[size];
		for (int ii = 0; ii < size; ii++) {
			// Each such value must be a String; any other type throws ClassCastException.
			param		=	(String) paramTable.get(keys[ii]);
	        	mtypes[ii]	=	genMediaType(param);
		}
		return mtypes;
	}

	/**
	 * Fills a fixed ten-slot array from keys cv_1 through cv_10; slots with no key stay null, and
	 * null is returned when no cv_ key exists at all.
	 */
	public static String[] genCallVariables(Hashtable paramTable)
	{
		Enumeration		enumKeys	=	paramTable.keys();
		String[]		callVariables	=	new String[10];
		String		varName, key;
		int		barIdx		=	2;
		int		size, ii;
		int		id;
		Vector		varList		=	new Vector();
		
		
		while (enumKeys.hasMoreElements())
		{
			varName		=	(String) enumKeys.nextElement();
			if (varName.startsWith("cv_"))
				varList.addElement(varName);
		}
		
		size	=	varList.size();
		if (size == 0)
		  return null;
		
		for (ii = 0; ii < size; ii++) {
			key	=	(String) varList.elementAt(ii);
			// barIdx + 1 is the length of cv_, so cv_7 parses to 7 and lands in slot 6; a
			// non-numeric suffix throws NumberFormatException.
			id	=	Integer.parseInt(key.substring(barIdx + 1));
			
			// Ids outside 1..10, such as cv_0 or cv_11, are skipped without error.
			if(id >= 1 && id <= 10)
				callVariables[id - 1]	=	(String) paramTable.get(key);
		}

		return callVariables;
	}
	
	public static Ged125ExpCallVariable[] genExpCallVars(Hashtable paramTable)
	{
        	Enumeration		enumKeys	= paramTable.keys();
		String		expVarName;
		int		size, ii;
		Vector		expVarList	= new Vector();
		int		barIdx		= 3;
		Ged125ExpCallVariable[] expCallVar;

		while (enumKeys.hasMoreElements()) {
			expVarName	= (String)enumKeys.nextElement();
			if (expVarName.startsWith("ecc_"))
				expVarList.addElement(expVarName);
		}
		
		size = expVarList.size();
		if (size == 0)
		  return null;
			
		expCallVar = new Ged125ExpCallVariable[size];
		
		for (ii = 0; ii < size; ii++) {
			String key = (String)expVarList.elementAt(ii);
			String value = (String)paramTable.get(key);
			int colonIndex	= key.indexOf(':');
			if (colonIndex == -1) {
				int id = Integer.MAX_VALUE;
				// try parsing number from key
				String	numberString = key.substring(barIdx + 1);
				try {
					id =Integer.parseInt(numberString);
				} catch (NumberFormatException e) {
					value = (value != null) ? (numberString + ':' + value) : (numberString + ':');
				}
				expCallVar[ii] = new Ged125ExpCallVarValue(id, (value != null) ? value :"");
			} else {
				// The text after the colon must parse as a short, or NumberFormatException is
				// thrown; ecc_5:2 gives id 5 and index 2.
				short index = Short.parseShort(key.substring(colonIndex +1));
				int id = Integer.MAX_VALUE;
				// A non-numeric name, as in ecc_list:3, is folded into the value as list:value,
				// with id Integer.MAX_VALUE.
				String numberString = key.substring(barIdx + 1, colonIndex);
				try {
					id = Integer.parseInt(numberString);
				} catch (NumberFormatException e) {
					value = (value != null) ? (numberString + ':' + value) : (numberString + ':');
				}
				expCallVar[ii] = new Ged125ExpCallVarArray(id, index, (value !=null) ? value : "");
			}
		}
	
        	return expCallVar;
	}
	
	/**
	 * Parses a semicolon list of name:tag pairs, e.g. a:1;b:2, into field objects in input order;
	 * each tag must parse as an int.
	 */
	public static Ged125ExpCallVarName[] genExpCallVarNames(String listOfECCNames)
	{
            final String SEMI_COLON_STRING = ";";
            
            StringTokenizer tokenizer = new StringTokenizer(listOfECCNames, SEMI_COLON_STRING);
            if ((tokenizer == null) && (listOfECCNames.length() > 0)) {
                int index = listOfECCNames.indexOf(':');
                if (index == -1)
                    return null;
                Ged125ExpCallVarName[] eccName = new Ged125ExpCallVarName[1];
                String name = listOfECCNames.substring(0, index);
                int tag = Integer.parseInt(listOfECCNames.substring(index + 1));
                eccName[0] = new Ged125ExpCallVarName(tag, name);
                return eccName;
            }
            int count = 0;
            int items = tokenizer.countTokens();
            Ged125ExpCallVarName[] eccName = new Ged125ExpCallVarName[items];
            
            for (int ii = 0; tokenizer.hasMoreTokens(); ++ii) {
                String token = tokenizer.nextToken();
                int index = token.indexOf(':');
                // Tokens without a colon are skipped without advancing count, so their slots stay
                // null at the end of the array, which still has one slot per token.
                if (index != -1) {
                    String name = token.substring(0, index);
                    int tag = Integer.parseInt(token.substring(index + 1));
                    eccName[count] =new Ged125ExpCallVarName(tag, name);
                    count++;
                }
            }
	    
	    return eccName;
	}
	
	/**
	 * Turns each trunk_N key into a status entry for trunk N, mapping the value string through
	 * TRKSTATUS.toTagID; order follows the table's key enumeration, and null is returned when no
	 * such key exists.
	 */
	public Ged125TrunkStatus[] genTrunkStatus(Hashtable paramTable)
    	{
    		
        	Enumeration		enumKeys		=	paramTable.keys();
		String		trunk, key;
		Ged125TrunkStatus	trkStatus[];
		int		size, ii;
		Vector		trkList			=	new Vector();
		int		barIdx			=	5;
		
		while (enumKeys.hasMoreElements()) {
			trunk	=	(String) enumKeys.nextElement();
			if (trunk.startsWith("trunk_")) {
				trkList.addElement(trunk);
			}
		}
		
		size	=	trkList.size();
		if (size == 0)
		  return null;
		  
		trkStatus	=	new Ged125TrunkStatus[size];
		
		for (ii = 0; ii < size; ii++) {
		
			key		=	(String) trkList.elementAt(ii);
			// barIdx + 1 is the length of trunk_, so trunk_12 parses to 12; a non-numeric suffix
			// throws NumberFormatException.
			int trkNumber 	=	Integer.parseInt(key.substring(barIdx + 1));
			
			trkStatus[ii]	=	new Ged125TrunkStatus(trkNumber,
			TRKSTATUS.toTagID((String) paramTable.get(key)));
		}
        	
        	return trkStatus;
        }
        
/**
 * Splits on semicolons into boxed ints: 1;2;3 gives [1, 2, 3], an empty or all-semicolon string
 * gives null, and a non-integer token throws NumberFormatException.
 */
public static Integer[] genNumberList(String  numList)
{
    final String SEMI_COLON_STRING = ";";
    	java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(numList, 
    	    SEMI_COLON_STRING);
	int numToken = tokenizer.countTokens();
	if (numToken == 0){
	    return null;
	}
	
	Integer[] numbers = new Integer[numToken];
	int ii=0;
	
	while (tokenizer.hasMoreTokens()) {
	    numbers[ii] = Integer.valueOf(tokenizer.nextToken());
	    ii++;
	}

	return numbers;
}
        
        /**
         * Fills a sixteen-slot array from status_N keys, with N from 1 to 16 and each value parsed
         * as an int; slots without a key hold -1, and null is returned when no status_ key exists.
         */
        public int[] genStatusVariables(Hashtable paramTable)
        {
    		
    		Enumeration		enumKeys		=	paramTable.keys();
		String		status, key;
		int		statusVariables[];
		int		size, ii;
		Vector		statList		=	new Vector();
		int		barIdx			=	6;
		
		while (enumKeys.hasMoreElements()) {
			status	=	(String) enumKeys.nextElement();
			if (status.startsWith("status_")) 
				statList.addElement(status);

		}
		size	=	statList.size();
		if (size == 0)
		  return null;
		
		// initialize all array elements to -1.
		statusVariables = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
		for (ii = 0; ii < size; ii++) {
			key	=	(String) statList.elementAt(ii);
			// barIdx + 1 is the length of status_, so status_3 with value 42 sets slot 2 to 42;
			// unlike genCallVariables, an index outside 1..16 throws instead of being skipped.
			int id	=	Integer.parseInt(key.substring(barIdx + 1));
			if (id < 1 || id > 16)
				throw new ArrayIndexOutOfBoundsException("invalid statusVariable index: " + id);
			else
				statusVariables[id - 1] =	Integer.parseInt( 
					(String) paramTable.get(key));
		}
        	return statusVariables;
        }
}
