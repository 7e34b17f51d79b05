package com.cisco.ged125;

import com.cisco.ged125.io.Ged125MessageConstants;

public interface ConnectRequest extends ServiceControlRequest, RouteInfo
{
  /**
   * CONNECT_FIRST and CONNECT_FAILURE are both 1, so the valid event codes run 1..4 with
   * CONNECT_LAST equal to CONNECT_INVALID.
   */
  public static final int CONNECT_FIRST = 1;
  public static final int CONNECT_FAILURE = 1;
  public static final int CONNECT_BUSY = 2;
  public static final int CONNECT_NO_ANSWER = 3;
  public static final int CONNECT_INVALID = 4;
  public static final int CONNECT_LAST = 4;

 /**
  * Inner class to define constants used in the failed() method
  * that are specific to Connect_Failure events.
  */
  public static final class EVENT_CODE
  {
	  public static final String toString(int eventCode)
	  {
		switch(eventCode)
		{
		  case CONNECT_FAILURE	: return("CONNECT_FAILURE");
		  case CONNECT_BUSY	: return("CONNECT_BUSY");
		  case CONNECT_NO_ANSWER: return("CONNECT_NO_ANSWER");
		  case CONNECT_INVALID	: return("CONNECT_INVALID");
		  default		: return("unknown event code: "+eventCode);
		}
	  }

	  // Maps a connect failure event code to the ICM event code
	  public static final int toICMEventCode(int eventCode)
	  {
		// Codes 1..3 keep their value, but CONNECT_INVALID (4) becomes 7. Returning eventCode
		// unchanged would therefore be wrong for that one code.
		switch (eventCode) {
			case CONNECT_FAILURE:
				return Ged125MessageConstants.EVENT_CODE_CONNECT_FAILURE;

			case CONNECT_BUSY:
				return Ged125MessageConstants.EVENT_CODE_BUSY;

			case CONNECT_NO_ANSWER:
				return Ged125MessageConstants.EVENT_CODE_NO_ANSWER;

			case CONNECT_INVALID:
				return Ged125MessageConstants.EVENT_CODE_CONNECT_INVALID;

			// Unlike toString, this throws on codes outside 1..4, for example 0 or 5.
			default:
				throw new IllegalArgumentException(
					"Invalid connect failure event code: " + eventCode
					);
		}
	  }
  }

 /**
  * Use this method to indicate a failure of the ConnectRequest
  * request.
  */
  public void failed(int eventCode);
}
