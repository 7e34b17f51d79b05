package com.cisco.ged125;

import com.cisco.call.CallDataContext;

/*
This <code>CallDataConnector</code> is assigned to a GED125 Call
to establish the connection with client's CallDataContext. It
allows the association between the client's CallData and the
GED125 Call.
*/

public interface CallDataConnector
{

 /**
  * Setter for CallRouting Call's String ANI.
  */
  public void setContextANI (String ani);

 /**
  * Update the context CallRouting Call's String ANI.
  */
  public void updateContextANI (String ani);

 /**
  * Setter for Call's String ANI.
  */
  public void setANI (String ani);

 /**
  * Update the Call's String ANI.
  */
  public void updateANI (String ani);

 /**
  * Setter for CallRouting Call's String CED.
  */
  public void setContextCED (String ced);

 /**
  * Update the context CallRouting Call's String CED.
  */
  public void updateContextCED (String ced);

 /**
  * Setter for Call's String CED.
  */
  public void setCED (String ced);

 /**
  * Update the Call's String CED.
  */
  public void updateCED (String ced);

 /**
  * Setter for CallRouting Call's String call variables.
  *
  * @param index must be in the range of integers from 1..10,inclusive
  * @param value the string containing the new data.
  */
  public void setContextCallVariable (int index, String value);

 /**
  * Update the context CallRouting Call's String Call Variables.
  *
  * @param index must be in the range of integers from 1..10,inclusive
  * @param value the string containing the new data.
  */
  public void updateContextCallVariable (int index, String value);

 /**
  * Setter for Call's String call variables.
  *
  * @param index must be in the range of integers from 1..10,inclusive
  * @param value the string containing the new data.
  */
  public void setCallVariable (int index, String value);

 /**
  * Update the Call's String call variables.
  *
  * @param index must be in the range of integers from 1..10,inclusive
  * @param value the string containing the new data.
  */
  public void updateCallVariable (int index, String value);

 /**
  * Setter for CallRouting Call's String expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the 
  * data to be placed into.
  */
  public void setContextExpVariable (String expVarName, String value);

 /**
  * Update the context CallRouting Call's String expanded call 
  * variables.
  *
  * @param expVarName the name identifying the call variable and the 
  * data to be placed into.
  */
  public void updateContextExpVariable (String expVarName, String value);

 /**
  * Setter for Call's String expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the 
  * data to be placed into.
  */
  public void setExpVariable (String expVarName, String value);

 /**
  * Update the Call's String expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the 
  * data to be placed into.
  */
  public void updateExpVariable (String expVarName, String value);

 /**
  * Setter for CallRouting Call's String array expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the
  * data to be placed into
  * @param elementIndex the element index of an array expanded 
  * call variable
  */
  public void setContextExpVariable (String expVarName, int elementIndex, String value);

 /**
  * Update the context CallRouting Call's String expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the
  * data to be placed into.
  * @param elementIndex the element index of an array expanded 
  * call variable
  */
  public void updateContextExpVariable (String expVarName, int elementIndex, String value);

 /**
  * Setter for Call's String array expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the
  * data to be placed into.
  * @param elementIndex the element index of an array expanded 
  * call variable
  */
  public void setExpVariable (String expVarName, int elementIndex, String value);

 /**
  * Update the Call's String expanded call variables.
  *
  * @param expVarName the name identifying the call variable and the 
  * data to be placed into.
  * @param elementIndex the element index of an array expanded 
  * call variable
  */
  public void updateExpVariable (String expVarName, int elementIndex, String value);

 /**
  * Remove the expanded call variables from the Call's call data.
  */
  public void removeExpVariables();

 /**
  * Makes a Call associated with its call data context.
  */
  public void setCallDataContext(CallDataContext context);

 /**
  * Makes a Call dis-associated with its call data context.
  */
  public void removeCallDataContext(String id);

}
