package com.cisco.ged125.io;

import java.io.IOException;
import java.util.HashMap;

/**
 * Tagged field for GED-125 messages. 
 */
public abstract class Ged125MessageField implements Ged125MessageConstants {
	/**
	 * Constructor parameter types each field subclass is expected to declare: two shorts, the
	 * first the tag, then the stream.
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
        	// -1 is a tag that no CLASSES entry maps.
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
	
	/**
	 * Maps field tags to field classes. Tags 0x0016 to 0x001F all map to Ged125CallVariable, one
	 * per call variable, so that class learns which variable it holds from the tag passed to its
	 * constructor.
	 */
	static public class CLASSES extends HashMap
	{
		private static CLASSES	instance	=	new CLASSES();
		private CLASSES()
		{
			super(50);
			put((short) 0x0001, Ged125Text.class);
			put((short) 0x0012, Ged125ANI.class);
			put((short) 0x0013, Ged125UUI.class);
			put((short) 0x0014, Ged125DNIS.class);
			put((short) 0x0015, Ged125DigitsDialed.class);
			put((short) 0x0016, Ged125CallVariable.class);
			put((short) 0x0017, Ged125CallVariable.class);
			put((short) 0x0018, Ged125CallVariable.class);
			put((short) 0x0019, Ged125CallVariable.class);
			put((short) 0x001A, Ged125CallVariable.class);
			put((short) 0x001B, Ged125CallVariable.class);
			put((short) 0x001C, Ged125CallVariable.class);
			put((short) 0x001D, Ged125CallVariable.class);
			put((short) 0x001E, Ged125CallVariable.class);
			put((short) 0x001F, Ged125CallVariable.class);
			put((short) 0x0020, Ged125DialedNumber.class);
			put((short) 0x0021, Ged125CED.class);
			put((short) 0x0022, Ged125Label.class);
			put((short) 0x0023, Ged125TrunkGroupId.class);
			put((short) 0x0024, Ged125TrunkNumber.class);
			put((short) 0x0025, Ged125CalledNumber.class);
			put((short) 0x0026, Ged125ScriptId.class);
			put((short) 0x0027, Ged125ScriptConfiguration.class);
			put((short) 0x0028, Ged125CorrelationId.class);
			put((short) 0x0029, Ged125CauseCode.class);
			put((short) 0x002A, Ged125ExpCallVarName.class);
			put((short) 0x002B, Ged125ExpCallVarValue.class);
			put((short) 0x002C, Ged125ExpCallVarArray.class);
			put((short) 0x002D, Ged125NewTransaction.class);
			put((short) 0x002E, Ged125TransferHint.class);
			put((short) 0x002F, Ged125MediaSpecifier.class);
			put((short) 0x0030, Ged125InitialPrompt.class);
			put((short) 0x0031, Ged125InvalidEntryPrompt.class);
			put((short) 0x0032, Ged125TimeoutPrompt.class);
			put((short) 0x0033, Ged125CustomerId.class);
			put((short) 0x0034, Ged125AppMediaLibrary.class);
			put((short) 0x0035, Ged125SysMediaLibrary.class);
			put((short) 0x0036, Ged125Locale.class);
			put((short) 0x0037, Ged125MediaServerSet.class);
        	put((short) 0x0038, Ged125MicroappErrorText.class);
			put((short) 0x0039, Ged125ASRGrammar.class);
        	put((short) 0x003A, Ged125Currency.class);
		}
		/**
		 * Keys are boxed as Short here and in get. An Integer key would never match.
		 */
		private void put(short tag, Class mfieldClass)
		{
			put(Short.valueOf(tag), mfieldClass);
		}
		public static Class get(short tag)
		{
			return (Class) instance.get(Short.valueOf(tag));
		}
	}
}
