/*
 * Base for tagged GED-125 message fields: each field holds a final short tag, and tagString
 * renders it through TAG.toString. CLASSES is a singleton registry from tag to field class, and
 * CTOR_PARAMS gives the constructor shape of two shorts and an input stream. All ten call-variable
 * tags map to one class, so only the tag tells them apart.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.HashMap;

/**
 * Tagged field for GED-125 messages. 
 */
public abstract class Ged125MessageField implements Ged125MessageConstants {
	/**
	 * Order matters for Class.getConstructor: two short values, then the input stream.
	 */
	public static final
	Class[]		CTOR_PARAMS		=	new Class[] {short.class, short.class, Ged125InputStream.class};
	
	/**
	 * Ged125MessageField tag. 
	 */
	public final short tag;


	/**
	 * No-args constructor 
	 */
	Ged125MessageField() {
        	// A field built this way carries -1 as its tag, which tagString passes to TAG.toString
        	// unchanged.
        	tag	=	-1;
	}

	/**
	 * Constructor 
	 */
	protected Ged125MessageField(short tag) {
		this.tag = tag;
	}
	
	/**
	 * Write the message field 
	 * 
	 * @param out 
	 * @throws IOException 
	 */
	protected void writeMFIELD(Ged125OutputStream out)
		throws IOException {}
	
	/**
	 * Return ASCII Ged125MessageField tag string. 
	 */
	public final String tagString() {
        	return TAG.toString(tag);
	}
	
	static public class CLASSES extends HashMap
	{
		private static CLASSES	instance	=	new CLASSES();
		private CLASSES()
		{
			super(50);
			put(TEXT, Ged125Text.class);
			put(ANI, Ged125ANI.class);
			put(UUI, Ged125UUI.class);
			put(DNIS, Ged125DNIS.class);
			put(DIGITS_DIALED, Ged125DigitsDialed.class);
			put(CALL_VARIABLE_1, Ged125CallVariable.class);
			put(CALL_VARIABLE_2, Ged125CallVariable.class);
			put(CALL_VARIABLE_3, Ged125CallVariable.class);
			put(CALL_VARIABLE_4, Ged125CallVariable.class);
			put(CALL_VARIABLE_5, Ged125CallVariable.class);
			put(CALL_VARIABLE_6, Ged125CallVariable.class);
			put(CALL_VARIABLE_7, Ged125CallVariable.class);
			put(CALL_VARIABLE_8, Ged125CallVariable.class);
			put(CALL_VARIABLE_9, Ged125CallVariable.class);
			put(CALL_VARIABLE_10, Ged125CallVariable.class);
			put(DIALED_NUMBER, Ged125DialedNumber.class);
			put(CED, Ged125CED.class);
			put(LABEL, Ged125Label.class);
			put(TRUNK_GROUP_ID, Ged125TrunkGroupId.class);
			put(TRUNK_NUMBER, Ged125TrunkNumber.class);
			put(CALLED_NUMBER, Ged125CalledNumber.class);
			put(SCRIPT_ID, Ged125ScriptId.class);
			put(SCRIPT_CONFIGURATION, Ged125ScriptConfiguration.class);
			put(CORRELATION_ID, Ged125CorrelationId.class);
			put(CAUSE_CODE, Ged125CauseCode.class);
			put(EXP_CALL_VAR_NAME, Ged125ExpCallVarName.class);
			put(EXP_CALL_VAR_VALUE, Ged125ExpCallVarValue.class);
			put(EXP_CALL_VAR_ARRAY, Ged125ExpCallVarArray.class);
			put(NEW_TRANSACTION, Ged125NewTransaction.class);
			put(TRANSFER_HINT, Ged125TransferHint.class);
			put(MEDIA_SPECIFIER, Ged125MediaSpecifier.class);
			put(INITIAL_PROMPT, Ged125InitialPrompt.class);
			put(INVALID_ENTRY_PROMPT, Ged125InvalidEntryPrompt.class);
			put(TIMEOUT_PROMPT, Ged125TimeoutPrompt.class);
			put(CUSTOMER_ID, Ged125CustomerId.class);
			put(APP_MEDIA_LIBRARY, Ged125AppMediaLibrary.class);
			put(SYS_MEDIA_LIBRARY, Ged125SysMediaLibrary.class);
			put(LOCALE, Ged125Locale.class);
			put(MEDIA_SERVER_SET, Ged125MediaServerSet.class);
        	put(MICROAPP_ERROR_TEXT, Ged125MicroappErrorText.class);
			put(ASR_GRAMMAR, Ged125ASRGrammar.class);
        	put(CURRENCY, Ged125Currency.class);
		}
		private void put(short tag, Class mfieldClass)
		{
			// Keys are boxed as Short, and get boxes the same way; an Integer key with the same
			// numeric value would not match, because a Short never equals an Integer.
			put(Short.valueOf(tag), mfieldClass);
		}
		public static Class get(short tag)
		{
			return (Class) instance.get(Short.valueOf(tag));
		}
	}
}
