/*
 * Loads an initial and a default workflow from the application's post-routing configuration, and
 * gives each contact-triggered task the initial one. initCfg clears every cached script field,
 * then resolves, loads and preprocesses each script in turn. Any failure is recorded as an
 * InvalidApplicationException instead of being thrown. createTask uses the cached initial
 * workflow, its variables and the idle timeout. getDefaultScript and getDefaultVars expose the
 * default side, and getDefaultScript rethrows the stored load error if there was one. reload
 * repeats the whole load only when the changed file is one of the two named scripts.
 */
package com.cisco.wf.subsystems.ged125.cisco.icm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationNotFoundException;
import com.cisco.app.ApplicationTrigger;
import com.cisco.app.InvalidApplicationException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.app.icm.PostRoutingConfig;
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
 * ICM application with an "Initial" and a "Default" workflow, both taken
 * from its configuration. Each task created for a contact starts with the
 * initial workflow.
 */
public class PostRouting
   extends ICMApplication
   implements Mnemonics {
   private Script initialScript = null;
   /**
    * Set only when the initial script is a NameScript; otherwise it stays null, so reload never
    * matches it.
    */
   private String initialWfName = null;
   private ApplicationException initialError = null;
   private WFWorkflow initialWorkflow = null;
   private WFExpressionVariable[] initialVars = null;

   private Script defaultScript = null;
   private String defaultName = null;
   private ApplicationException defaultError = null;
   private WFWorkflow defaultWorkflow = null;
   private WFExpressionVariable[] defaultVars = null;
   /**
    * Used until initCfg replaces it with the configured idle timeout, and passed unchanged to each
    * new task.
    */
   private int timeoutMillis = 5000;
   /**
    * Loaded workflows with the default first: {defaultWorkflow, initialWorkflow} when both load, a
    * single element when only one loads, and null when neither does.
    */
   private Object[] workflows = null;

   protected void reload(String fileName)
      throws ApplicationNotFoundException,
         InvalidApplicationException {
      // String.equals with a null name is false, so a file name triggers a reload only when it
      // matches a script name recorded by the last initCfg.
      if (fileName.equals(initialWfName) || fileName.equals(defaultName)) {
         super.reload();
      }
   }

   /**
    * Loads the initial and default scripts from the configuration.
    *
    * @exception ApplicationException - failure when applying cfg.
    */
   protected void initCfg() throws ApplicationException {
      super.initCfg();
      // All cached fields are cleared first, so a script that is missing or failing in the new
      // configuration does not leave the previous one in use.
      initialError = null;
      initialScript = null;
      initialWfName = null;
      initialWorkflow = null;
      initialVars = null;
      defaultError = null;
      defaultScript = null;
      defaultName = null;
      defaultWorkflow = null;
      defaultVars = null;
      workflows = null;
      PostRoutingConfig.Cfg cfg = (PostRoutingConfig.Cfg)getCfg();
      Script s = null;
      try {
         // An ExpressionException here leaves s null, so the load block below is skipped and only
         // the error is kept.
         s = cfg.getInitialScript();
      } catch (ExpressionException e) {
         TextExpression initialExpr = cfg.getInitialScriptExpression();
         log.log(INITIAL_SCRIPT_LOAD_ERROR, new Object[] {initialExpr,
                                                          e });
         initialError = new InvalidApplicationException("failed to load initial script: " + initialExpr, e);
      }
      if (s != null) {
         initialScript = s;
         if (s instanceof NameScript) {
            initialWfName = ((NameScript)s).getName();
         }
         try {
            // Load, variable preprocessing and logging share one try block. If preprocess throws
            // after a successful load, initialWorkflow is kept but initialError is set and
            // workflows stays null.
            initialWorkflow = initialScript.load();
            WFNameValueTuple[] v = cfg.getInitialScriptConfigVars();
            if (v != null) {
               initialVars = Script.preprocess(v, initialWorkflow, this);
            }
            log.log(INITIAL_SCRIPT_LOADED, new Object[] {cfg.getInitialScriptExpression()});
            workflows= new Object[]{initialWorkflow};
         } catch (OutOfMemoryError e) {
            throw e;
         } catch (StackOverflowError e) {
            throw e;
         } catch (ThreadDeath t) {
            throw t;
         } catch (Throwable t) {
            TextExpression initialExpr = cfg.getInitialScriptExpression();
            log.log(INITIAL_SCRIPT_LOAD_ERROR, new Object[] {initialExpr, t });
            initialError = new InvalidApplicationException("failed to load initial script: " + initialExpr, t);
         }
      }
      s = null;
      // wfs holds either null or the one-element array holding the initial workflow, and a loaded
      // default workflow is placed in front of it.
      Object[] wfs = workflows;
      try {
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
            defaultWorkflow = defaultScript.load();
            WFNameValueTuple[] v = cfg.getDefaultScriptConfigVars();
            if (v != null) {
               defaultVars = Script.preprocess(v, defaultWorkflow, this);
            }
            log.log(DFLT_SCRIPT_LOADED, new Object[] {cfg.getDefaultScriptExpression()});
            // For example, when both scripts load, wfs becomes {defaultWorkflow, initialWorkflow};
            // when only the default loads, it becomes {defaultWorkflow}.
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
      // Only contact triggers are accepted; any other kind is logged with its class and the
      // expected class, then rejected with a runtime exception.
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
      // A missing ICM channel is rejected only for an active contact; an inactive contact without
      // a channel still gets a task.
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

      // The task starts from the cached initial workflow and its preprocessed variables, which are
      // null if the initial script was absent or failed to load.
      return new ICMApplicationTask(log, initialWorkflow, initialVars, contact, timeoutMillis,this);
   }

   /**
    * Returns the default workflow loaded from the configuration.
    *
    * @return  the default workflow
    * @exception WFException - failure when loading the default script.
    */
   public final WFWorkflow getDefaultScript()
      throws WFException {
      // Returns null when no default script is configured and no error was recorded; after a
      // failed load, the same stored error is thrown on every call.
      if (defaultError == null) {
         return defaultWorkflow;
      }
      throw defaultError;
   }

   /**
    * Null when the configuration had no default script variables or the default script did not
    * load.
    */
   public WFExpressionVariable[] getDefaultVars() {
      return defaultVars;
   }
}
