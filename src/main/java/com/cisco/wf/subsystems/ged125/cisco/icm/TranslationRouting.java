/*
 * Loads a single default workflow from the application's configuration and creates
 * contact-triggered tasks that get no initial workflow, only the contact, the idle timeout and
 * this application. initCfg clears the cached default-script fields, then resolves, loads and
 * preprocesses the script. Any failure is recorded as an InvalidApplicationException rather than
 * thrown. getDefaultScript and getDefaultVars expose the result, and reload repeats the whole load
 * when the changed file is the default script.
 */
package com.cisco.wf.subsystems.ged125.cisco.icm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationNotFoundException;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.InvalidApplicationException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.app.icm.ApplicationConfig;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionVariable;
import com.cisco.script.NameScript;
import com.cisco.script.Script;
import com.cisco.wf.subsystems.ged125.ICMApplication;
import com.cisco.wf.subsystems.ged125.ICMApplicationTask;
import com.cisco.wf.subsystems.ged125.ICMChannel;
import com.cisco.wf.subsystems.ged125.Mnemonics;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFNameValueTuple;
import com.cisco.wfapi.WFRuntimeException;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflow;

/**
 * ICM application with a "Default" workflow taken from its configuration.
 * Tasks created for a contact start without an initial workflow.
 */
public class TranslationRouting
extends ICMApplication
   implements Mnemonics {
   private Script defaultScript = null;
   /**
    * Set only when the default script is a NameScript; otherwise it stays null, so reload never
    * matches it.
    */
   private String defaultName = null;
   private ApplicationException defaultError = null;
   private WFWorkflow defaultWorkflow = null;
   private WFExpressionVariable[] defaultVars = null;
   /**
    * Used until initCfg assigns the configured idle timeout, and passed to each new task.
    */
   private int timeoutMillis = 5000;
   /**
    * Holds {defaultWorkflow} after a successful load, and null otherwise.
    */
   private Object[] workflows = null;

   protected void reload(String fileName)
      throws ApplicationNotFoundException,
         InvalidApplicationException {
      // equals with a null name is false, so only a file named like the loaded default script
      // triggers a reload.
      if (fileName.equals(defaultName)) {
         super.reload();
      }
   }

   /**
    * Loads the default script from the configuration.
    *
    * @exception ApplicationException - failure when applying cfg.
    */
   protected void initCfg() throws ApplicationException {
      super.initCfg();
      // Fields are cleared first, so a missing or failing default script in the new configuration
      // does not leave the earlier one in place.
      defaultError = null;
      defaultScript = null;
      defaultName = null;
      defaultWorkflow = null;
      defaultVars = null;
      workflows = null;
      ApplicationConfig.Cfg cfg = (ApplicationConfig.Cfg)getCfg();
      Script s = null;
      // workflows was just set to null, so wfs starts null and a successful load yields the
      // one-element array {defaultWorkflow}.
      Object[] wfs = workflows;
      try {
         // An ExpressionException leaves s null, which skips the load and keeps only the error.
         s = cfg.getDefaultScript();
      } catch (ExpressionException e) {
         TextExpression defaultExpr = cfg.getDefaultScriptExpression();
         log.log(DFLT_SCRIPT_LOAD_ERROR,
                 new Object[] {
                                                          defaultExpr, e });
         defaultError = new InvalidApplicationException("failed to load default script: " + defaultExpr, e);
      }
      if (s != null) {
         defaultScript = s;
         if (s instanceof NameScript) {
            defaultName = ((NameScript)s).getName();
         }
         try {
            // If preprocess throws after the load succeeds, defaultWorkflow is kept but
            // defaultError is set, so getDefaultScript throws.
            defaultWorkflow = defaultScript.load();
            WFNameValueTuple[] v = cfg.getDefaultScriptConfigVars();
            if (v != null) {
               defaultVars = Script.preprocess(v, defaultWorkflow, this);
            }
            log.log(DFLT_SCRIPT_LOADED, new Object[] {cfg.getDefaultScriptExpression()});
            if (wfs == null) {
               wfs= new Object[]{defaultWorkflow};
            } else {
               wfs= new Object[]{defaultWorkflow,wfs[0]};
            }
         } catch (OutOfMemoryError e) {
            throw e;
         } catch (StackOverflowError e) {
            throw e;
         } catch (ThreadDeath t) {
            throw t;
         } catch (Throwable t) {
            TextExpression defaultExpr = cfg.getDefaultScriptExpression();
            log.log(DFLT_SCRIPT_LOAD_ERROR, new Object[] {defaultExpr, t });
            defaultError = new InvalidApplicationException("failed to load default script: " + defaultExpr, t);
         }
      }
      workflows = wfs;
      timeoutMillis = cfg.getIdleTimeout();
   }

   /**
    * Creates a task for a contact trigger.
    *
    * @exception WFException - failure when creating the task.
    */
   protected WFTask createTask(ApplicationTrigger trigger)
      throws WFException {
      // Non-contact triggers are logged with their class and the expected class, then rejected
      // with a runtime exception.
      if (!(trigger instanceof ContactApplicationTrigger)) {
         Exception e = new IllegalArgumentException("invalid trigger: " + trigger);
         log.log(INVALID_TRIGGER_TYPE, new Object[] {
                                                        getName(),
                                                        trigger.getClass(), ContactApplicationTrigger.class,
                                                        e });
         throw new WFRuntimeException("must be triggered by a contact", e);
      }
      Contact contact = ((ContactApplicationTrigger)trigger).getContact();
      ICMChannel channel = (ICMChannel)contact.getChannel(ICMChannel.class);
      // Only an active contact without an ICM channel is rejected; an inactive one still gets a
      // task.
      if (channel == null && contact.isActive()) {
         Exception e = new NullPointerException("invalid null ICM channel");
         log.log(CHANNEL_MISSING, new Object[] {
                                                  ICMChannel.class,
                                                  new Integer(contact.getId()), contact.getImplId(),
                                                  contact.getContactClass(),
                                                  contact.getType(),
                                                  e });
         throw new WFRuntimeException("contact has no ICM channel", e);
      }

      // Unlike PostRouting, this constructor is given no initial workflow or variables.
      return new ICMApplicationTask(log,contact, timeoutMillis,this);
   }

   /**
    * Returns the default workflow loaded from the configuration.
    *
    * @return  the default workflow
    * @exception WFException - failure when loading the default script.
    */
   public final WFWorkflow getDefaultScript()
      throws WFException {
      // Returns null when no default script is configured; after a failed load, the stored error
      // is thrown on every call.
      if (defaultError == null) {
         return defaultWorkflow;
      }
      throw defaultError;
   }

   /**
    * Null when there were no config variables or the default script failed to load.
    */
   public WFExpressionVariable[] getDefaultVars() {
      return defaultVars;
   }
}
