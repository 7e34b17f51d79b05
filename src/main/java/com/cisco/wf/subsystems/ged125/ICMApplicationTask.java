/*
 * Runs the per-call task that serves one contact under ICM service control over GED-125. The
 * constructors bind the contact's ICM channel and call data context; execute optionally runs an
 * initial workflow, then installs a callback that the ICM Java API calls from its own threads. The
 * callback checks each script, microapp, connect, resource, temporary-connect and release request
 * and puts it on a shared queue, and also records script and microapp ids in a pending map so they
 * can be cancelled before or during execution. execute polls that queue with a timeout and hands
 * each item to connectCall, runScript, one of three runMicroapp overloads or releaseCall, which
 * drive workflows, dialogs and call control, answer the request and copy CTI variables back to the
 * call through setVars. The queue, the pending map, the current invoke id, the pending cancel
 * interruption and the aborting and timeout flags are shared between the callback threads and the
 * task thread.
 */
package com.cisco.wf.subsystems.ged125;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.app.InterruptibleAction;
import com.cisco.app.WFAbstractAppTask;
import com.cisco.audio.RawAudioInputStream;
import com.cisco.audio.WrongAudioFormatException;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactAction;
import com.cisco.contact.ContactInactiveException;
import com.cisco.dialog.DialogASRException;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.SimpleDigitStringDialog;
import com.cisco.dialog.SimpleRecognitionDialog;
import com.cisco.expression.WFExpressionVariable;
import com.cisco.ged125.Call;
import com.cisco.ged125.ConnectRequest;
import com.cisco.ged125.ConnectToResourceRequest;
import com.cisco.ged125.InvalidScriptException;
import com.cisco.ged125.MicroappCollectData;
import com.cisco.ged125.MicroappContext;
import com.cisco.ged125.MicroappException;
import com.cisco.ged125.MicroappMaxErrorsException;
import com.cisco.ged125.MicroappMenu;
import com.cisco.ged125.MicroappPlay;
import com.cisco.ged125.MicroappRecognitionException;
import com.cisco.ged125.MicroappRequest;
import com.cisco.ged125.MicroappSystemException;
import com.cisco.ged125.MicroappTimeoutException;
import com.cisco.ged125.MicroappUnsupportedException;
import com.cisco.ged125.NotCancelledException;
import com.cisco.ged125.ReleaseRequest;
import com.cisco.ged125.RequestRefusedException;
import com.cisco.ged125.RouteNotAcceptedException;
import com.cisco.ged125.ScriptRequest;
import com.cisco.ged125.ServiceControlCall;
import com.cisco.ged125.ServiceControlCallback;
import com.cisco.ged125.ServiceControlException;
import com.cisco.ged125.ServiceTimeoutException;
import com.cisco.ged125.TemporaryConnectRequest;
import com.cisco.ged125.UnspecifiedServiceFailureException;
import com.cisco.ged125.io.Ged125DataMediaType;
import com.cisco.ged125.io.Ged125MediaType;
import com.cisco.ged125.io.Ged125MessageConstants;
import com.cisco.ged125.io.Ged125TTSMediaType;
import com.cisco.ged125.io.Ged125URLMediaType;
import com.cisco.grammar.DigitGrammar;
import com.cisco.grammar.GrammarException;
import com.cisco.grammar.MultiDigitGrammar;
import com.cisco.grammar.MultiDigitWordGrammar;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.DynamicConcatenatedPrompt;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.FilePrompt;
import com.cisco.prompt.GeneratedAMPMTime;
import com.cisco.prompt.GeneratedCurrency;
import com.cisco.prompt.GeneratedDate;
import com.cisco.prompt.GeneratedDayOfWeek;
import com.cisco.prompt.GeneratedNumber;
import com.cisco.prompt.GeneratedSpelling;
import com.cisco.prompt.GeneratedTime;
import com.cisco.prompt.InputStreamPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.Prompt;
import com.cisco.prompt.PromptArgumentFormatException;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.SystemPrompt;
import com.cisco.prompt.TTSTextPrompt;
import com.cisco.prompt.URLPrompt;
import com.cisco.prompt.UndefinedPromptException;
import com.cisco.prompt.UndefinedPromptGeneratorException;
import com.cisco.prompt.UnsupportedPromptException;
import com.cisco.prompt.UserPrompt;
import com.cisco.script.Script;
import com.cisco.util.Collections;
import com.cisco.util.StringTokenizer;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFRuntimeException;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * One instance serves exactly one contact for the life of one execute call. The callback threads
 * and the task thread coordinate through the queue and the lock on this instance. The interfaces
 * it implements supply the log message keys, the level constants such as DEBUG and XDEBUG, and the
 * call variable names such as TASK_ID and SESSION_HANDLED that the methods below use unqualified.
 */
public class ICMApplicationTask
    extends WFAbstractAppTask
    implements Constants, LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * time format strings for various digit time formats;
     * index corresponds to the time format code;
     * '12-hour clock', zero padded (09 not 9):
     *      1 hhmm    Time without seconds
     *      2 hhmmss  Time with seconds
     *      3 hhmmaa  Time with a.m./p.m
     */
    private static final String[] TIME_FORMAT =
    {
        "",
        "hhmm",
        "hhmmss",
        "hhmmaa",
    };

    /**
     * Used for every diagnostic and failure message. Failure messages usually carry the request,
     * call id, media id and task id so a record can be tied back to one call.
     */
    private final Log log;
    /**
     * The single hand-off point between producers and the execute loop, which is the only
     * consumer. Producers are the callback methods, abort() and the InterruptibleAction's
     * interrupt(). It carries ICM requests, ApplicationInterruption objects that must be rethrown
     * on the polling thread, and the ABORT_CALL marker.
     */
    private final LinkedQueue queue = new LinkedQueue();
    /**
     * Maps an invoke id to a script or microapp request that was posted but has not started yet.
     * runScript and runMicroapp remove the entry before running and skip the request if it is
     * gone, which is how a cancel that arrives before execution wins. The cancel callbacks lock
     * the map itself so that their check and their removal happen as one step.
     */
    private final Map requests = Collections.synchronizedMap(new HashMap(8));
    /**
     * Filled from contact.getId() at the start of execute and used only as a parameter in log
     * records.
     */
    private Integer callId = null;
    /**
     * Filled from getID() at the start of execute and used only in log records; setVars reads
     * getID() directly.
     */
    private Long taskId = null;
    /**
     * Written and cleared under this instance's lock by the run methods. The cancel callbacks
     * compare the id being cancelled with it and refuse with RequestRefusedException when it is
     * null, or NotCancelledException when the two differ.
     */
    private Long currentInvokeId = null;            ///< id of currently running script or microapp
    /**
     * The ICMCancelInterruption that a cancel callback created for the request now running. The
     * run methods compare the caught interruption with it by identity to choose between answering
     * cancelled() and rejecting, and their finally blocks clear it and set it back to null.
     */
    private ICMCancelInterruption interruption = null;
    /**
     * Once true, the callbacks silently drop new requests and the execute loop stops polling and
     * ends the task. It is set by abort() and when the initial workflow fails with an ordinary
     * exception.
     */
    private boolean aborting = false;
    /**
     * Set when a poll returns nothing within timeoutInMSecs. From then on every request callback
     * throws ServiceTimeoutException, and the loop's exit cause becomes CAUSE_TIMEOUT instead of
     * CAUSE_UNSPECIFIED.
     */
    private boolean timeout = false;
    private final Contact contact;
    private final ICMChannel channel;
    private final CallDataContext context;
    private final ICMApplication app;
    private final WFWorkflow initialWorkflow;
    private final WFExpressionVariable[] initialVars;
    /**
     * How long, in milliseconds, each poll of the queue waits for the next ICM instruction before
     * the call is treated as timed out.
     */
    private final long timeoutInMSecs;
    /**
     * Assigned only in execute. setVars, invokeWorkflow and connectCall lock on it and read or
     * write call variables through it, so they must run after execute has set it.
     */
    private transient ServiceControlCall callObj = null;        ///< Java API object
    /**
     * Set to the running request by runScript and to a local pre-connect request by connectCall,
     * and cleared in their finally blocks. While it is non-null, invokeWorkflow passes it to the
     * channel and into call data variables.
     */
    private transient ScriptRequest script = null;              ///< script currently executed
    /**
     * Written from the callback thread that delivers asynchronous prompt batches to
     * runMicroapp(MicroappPlay), and read by that method's catch block so a prompt conversion
     * error is reported instead of the play dialog's own failure.
     */
    private transient PromptException promptError = null;       ///< play prompt error

    /**
     * Maps ICM treatment names to the names passed to CallContact.Treatment.fromString, ignoring
     * case: "ring" becomes "RNA", "Busy" becomes "BUSY", and any other text such as "Silence"
     * comes back unchanged.
     */
    private static String toAFWString(String treatment)
    {
        if ("Busy".equalsIgnoreCase(treatment))
            return "BUSY";
        else if ("Ring".equalsIgnoreCase(treatment))
            return "RNA";
        else
            return treatment;
    }

    /**
     * Leaves every reference null and the poll timeout at 5000 ms. Being private, it cannot be
     * used to build a task from outside this class.
     */
    private ICMApplicationTask()
    {
        this.log = null;
        this.initialWorkflow = null;
        this.initialVars = null;
        this.contact = null;
        this.channel = null;
        this.context = null;
        this.timeoutInMSecs = 5000L;
        this.app = null;
    }

    /**
     * Builds a task with no initial workflow. The contact must be non-null, must offer an
     * ICMChannel, and must have a call data context registered under the subsystem parameters and
     * the contact's impl id; otherwise a WFException or ChannelUnsupportedException is thrown
     * before any field that depends on it is used.
     */
    public ICMApplicationTask(Log log, Contact contact, long timeout, ICMApplication app)
        throws WFException
    {
        if (contact == null)
            throw new WFException("Contact is null");
        this.contact = contact;
        // The ICM channel is kept in a field because execute later takes the ServiceControlCall
        // from it and the collect-data and menu microapps store caller-entered digits through it.
        if ((this.channel = (ICMChannel)contact.getChannel(ICMChannel.class)) == null)
            throw new ChannelUnsupportedException("no ICM channel defined");
        // The context is looked up by the string form of the contact's impl id. invokeWorkflow
        // writes the script id and configuration into slots 0 and 1 of this context.
        if ((this.context = CallDataContextMap.instance().
                get(SubsystemGED125.instance().params, contact.getImplId().toString())) == null)
            throw new WFException("no Call Data context defined");
        this.log = log;
        this.initialWorkflow = null;
        this.initialVars = null;
        this.timeoutInMSecs = timeout;
        this.app = app;
    }

    /**
     * Same checks as the other public constructor, but also keeps a workflow and its initial
     * variables, which execute runs once before it starts taking ICM requests; a null workflow
     * skips that step.
     */
    public ICMApplicationTask(Log log, WFWorkflow initialWorkflow,
        WFExpressionVariable[] initialVars, Contact contact, long timeout, ICMApplication app)
        throws WFException
    {
        if (contact == null)
            throw new WFException("Contact is null");
        this.contact = contact;
        if ((this.channel = (ICMChannel)contact.getChannel(ICMChannel.class)) == null)
            throw new ChannelUnsupportedException("no ICM channel defined");
        if ((this.context = CallDataContextMap.instance().
                get(SubsystemGED125.instance().params, contact.getImplId().toString())) == null)
            throw new WFException("no Call Data context defined");
        this.log = log;
        this.initialWorkflow = initialWorkflow;
        this.initialVars = initialVars;
        this.timeoutInMSecs = timeout;
        this.app = app;
    }

    /**
     * Turns one GED-125 media item into a Playable using the microapp context's locale, libraries,
     * customer id and media server set. TTS media, typed data and URL media each have their own
     * branch. Any other media, including null since instanceof is false for null, falls through as
     * EmptyPrompt. Unsupported types, formats and protocols raise the PromptException subclasses
     * that the microapp runners map to MicroappPromptException.
     */
    private Playable toPrompt(Ged125MediaType media, MicroappContext context)
        throws PromptException
    {
        final Locale locale = context.getLocale();
        Prompt prompt = EmptyPrompt.prompt;

        if (media instanceof Ged125TTSMediaType)
        {
            prompt = new TTSTextPrompt(((Ged125TTSMediaType)media).text, locale);
        }
        else if (media instanceof Ged125DataMediaType)
        {
            Ged125DataMediaType data = (Ged125DataMediaType)media;

            // The data type selects a prompt generator. Every case either breaks to the common
            // tail, which sets the locale and logs, returns directly, or throws.
            switch (data.type)
            {
            case Ged125MessageConstants.PLAYBACK_TYPE_NUMBER:
                // number
                prompt = new GeneratedNumber(data.data);
                prompt.setLocale(locale);
                break;
            case Ged125MessageConstants.PLAYBACK_TYPE_CHAR:
                // spelling
                prompt = new GeneratedSpelling(data.data);
                prompt.setLocale(locale);
                break;
            // The three time types share one parser. Formats at or below PLAYBACK_FORMAT_OTHER,
            // above PLAYBACK_FORMAT_LAST, or equal to PLAYBACK_FORMAT_HHMMSS are refused before
            // TIME_FORMAT is indexed, so the empty pattern at index 0 is never used here.
            case Ged125MessageConstants.PLAYBACK_TYPE_ETIME:
            case Ged125MessageConstants.PLAYBACK_TYPE_TOD:
            case Ged125MessageConstants.PLAYBACK_TYPE_24TOD:
                // time
                if (data.format <= Ged125MessageConstants.PLAYBACK_FORMAT_OTHER ||
                    data.format > Ged125MessageConstants.PLAYBACK_FORMAT_LAST ||
                    data.format == Ged125MessageConstants.PLAYBACK_FORMAT_HHMMSS)
                    throw new UndefinedPromptGeneratorException(
                        "unsupported playback format: " + data.format);
                try
                {
                    // The format code indexes TIME_FORMAT directly; a format of 1 uses "hhmm", so
                    // data "0930" parses to 09:30.
                    SimpleDateFormat parser = new SimpleDateFormat(TIME_FORMAT[data.format]);
                    // A ParseException from the parser is turned into a
                    // PromptArgumentFormatException below that keeps the original exception as its
                    // cause.
                    Date date = parser.parse(data.data);
                    if (date == null)
                        throw new PromptArgumentFormatException(
                            "unable to parse date: " + data.data);
                    // Only the a.m./p.m. format gets the AM/PM generator; every other accepted
                    // format is spoken as a plain time.
                    if (data.format == Ged125MessageConstants.PLAYBACK_FORMAT_HHMMAP)
                        prompt = new GeneratedAMPMTime(date);
                    else
                        prompt = new GeneratedTime(date);
                    prompt.setLocale(locale);
                    break;
                }
                catch (ParseException e)
                {
                    throw new PromptArgumentFormatException("invalid date: " + data.data, e);
                }
            case Ged125MessageConstants.PLAYBACK_TYPE_DOW:
                // day of week
                try
                {
                    // The data must be a decimal integer, so "3" yields GeneratedDayOfWeek(3),
                    // while "Tue" raises NumberFormatException and is reported as an invalid day
                    // of week.
                    prompt = new GeneratedDayOfWeek(Integer.parseInt(data.data));
                    prompt.setLocale(locale);
                    break;
                }
                catch (NumberFormatException e)
                {
                    throw new PromptArgumentFormatException("invalid day of week: " + data.data, e);
                }
            case Ged125MessageConstants.PLAYBACK_TYPE_DATE:
                // date
                try
                {
                    // Dates must come as eight digits in year, month, day order; text the parser
                    // rejects becomes a PromptArgumentFormatException naming the data.
                    SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
                    Date date = parser.parse(data.data);
                    if (date == null)
                        throw new PromptArgumentFormatException(
                            "unable to parse date: " + data.data);
                    prompt = new GeneratedDate(date);
                    prompt.setLocale(locale);
                    break;
                }
                catch (ParseException e)
                {
                    throw new PromptArgumentFormatException("invalid date: " + data.data, e);
                }
            case Ged125MessageConstants.PLAYBACK_TYPE_CURRENCY:
                // currency
                prompt = new GeneratedCurrency(data.data, true, context.getCurrency());
                prompt.setLocale(locale);
                break;
            case Ged125MessageConstants.PLAYBACK_TYPE_TEXT:
                // TTS
                return new TTSTextPrompt(data.data, locale);
            // Type 0 and any type not listed above are refused with
            // UnsupportedMediaTypePromptException.
            case 0:
            default:
                throw new UnsupportedMediaTypePromptException(
                    "invalid playback data type: " + data.type);
            }
        }
        else if (media instanceof Ged125URLMediaType)
        {
            Ged125URLMediaType umedia = (Ged125URLMediaType)media;
            // 'S' selects the system prompt library and 'A' the user library; any other value
            // means no library folder is added to the path.
            String library = (umedia.library == 'S') ? context.getSystemPromptLibrary() :
                (umedia.library == 'A') ? context.getUserPromptLibrary() : null;
            String mediaServerSet = context.getMediaServerSet();

            // Protocol 'F' addresses files, either as system or user prompts or as plain files
            // under the media server set.
            if (umedia.protocol == 'F')
            {
                // An empty media server set or "CRS" (any case) means names relative to the prompt
                // store, built as customer, library and file name with no locale folder. For
                // customer "c1", library "lib" and file "hi.wav" the name on a '/' platform is
                // "c1/lib/hi.wav".
                if (mediaServerSet.length() == 0 ||
                    mediaServerSet.equalsIgnoreCase("CRS"))
                {
                    StringBuffer name = new StringBuffer();
                    String s = context.getCustomerId();
                    if (s != null && s.length() > 0)
                        name.append(s).append(File.separatorChar);
                    if (library != null && library.length() > 0)
                        name.append(library).append(File.separatorChar);
                    name.append(umedia.filename);
                    String filename;
                    // Both separator styles may appear in the incoming names, so all of them are
                    // turned into the local separator; on a '/' platform "c1\lib\hi.wav" becomes
                    // "c1/lib/hi.wav".
                    if (File.separatorChar == '/')
                        filename = name.toString().replace('\\', '/');
                    else
                        filename = name.toString().replace('/', '\\');
                    // Only library 'S' gives a SystemPrompt; 'A' and unknown libraries both give a
                    // UserPrompt.
                    if (umedia.library == 'S')
                        prompt = new SystemPrompt(filename, locale);
                    else
                        prompt = new UserPrompt(filename, locale);
                }
                else
                {
                    // Any other media server set is used as a folder prefix, with the locale
                    // inserted before the library. Set "m", customer "c1", locale en_US, library
                    // "lib" and file "hi.wav" give "m/c1/en_US/lib/hi.wav".
                    StringBuffer name = new StringBuffer();
                    name.append(mediaServerSet).append(File.separatorChar);
                    String s = context.getCustomerId();
                    if (s != null && s.length() > 0)
                        name.append(s).append(File.separatorChar);
                    name.append(locale).append(File.separatorChar);
                    if (library != null && library.length() > 0)
                        name.append(library).append(File.separatorChar);
                    name.append(umedia.filename);
                    String filename;
                    if (File.separatorChar == '/')
                        filename = name.toString().replace('\\', '/');
                    else
                        filename = name.toString().replace('/', '\\');
                    prompt = new FilePrompt(new File(filename), locale);
                }
            }
            else
            {
                // Network protocols share one path built as customer, locale, library and file
                // name, always with forward slashes because it becomes part of a URL.
                StringBuffer name = new StringBuffer();
                String s = context.getCustomerId();
                if (s != null && s.length() > 0)
                    name.append(s).append(File.separatorChar);
                name.append(locale).append(File.separatorChar);
                if (library != null && library.length() > 0)
                    name.append(library).append(File.separatorChar);
                name.append(umedia.filename);
                String filename = name.toString().replace('\\', '/');
                switch (umedia.protocol)
                {
                case 'H':
                    try
                    {
                        if (!filename.startsWith("/"))
                            filename = '/' + filename;
                        prompt = new URLPrompt(
                            new URL("http", mediaServerSet, filename), locale);
                    }
                    catch (MalformedURLException e)
                    {
                        throw new UnsupportedPromptException(
                            "http://" + mediaServerSet + filename, e);
                    }
                    break;
                case 'O':
                    {
                        String host = context.getMediaServerSet();
                        try
                        {
                            // ensure trailing separator
                            if (!host.endsWith("/") && !host.endsWith("\\"))
                                host = host + '/';
                            prompt = new URLPrompt(new URL(host + filename), locale);
                        }
                        catch (MalformedURLException e)
                        {
                            String msg = e.getMessage();
                            // java.net.URL reports a scheme it has no handler for with a message
                            // starting "unknown protocol: ". That case becomes
                            // UnsupportedMediaProtocolPromptException; any other malformed URL
                            // becomes UnsupportedPromptException.
                            if (msg != null && msg.startsWith("unknown protocol: "))
                                throw new UnsupportedMediaProtocolPromptException(
                                    host + filename + "is not supported");
                            throw new UnsupportedPromptException(host + filename, e);
                        }
                    }
                    break;
                // 'S' streams over RTSP from the media server set. The stream is opened while the
                // prompt is built, so an unreachable source shows up here as
                // UndefinedPromptException rather than during playback.
                case 'S':
                    try
                    {
                        if (!filename.startsWith("/"))
                            filename = '/' + filename;
                        Playable p = new InnerInputStreamPrompt(
                            "rtsp://" + mediaServerSet + filename, locale);
                        if (log.isEnabled(XDEBUG))
                            log.debug(XDEBUG, "converting media to prompt; media=[" + media + "]," +
                                "prompt=" + prompt);
                        // Returns the stream prompt directly; its locale was passed to the
                        // constructor, so the common tail is skipped.
                        return p;
                    }
                    catch (MalformedURLException e)
                    {
                        String msg = e.getMessage();
                        if (msg != null && msg.startsWith("unknown protocol: "))
                            throw new UnsupportedMediaProtocolPromptException(
                                "rtsp://" + mediaServerSet + filename + "is not supported");
                        throw new UnsupportedPromptException(
                            "rtsp://" + mediaServerSet + filename, e);
                    }
                    catch (IOException e)
                    {
                        throw new UndefinedPromptException(
                            "rtsp://" + mediaServerSet + filename, e);
                    }
                // Any protocol letter other than F, H, O or S is refused.
                default:
                    throw new UnsupportedMediaProtocolPromptException(
                        "unknown media protocol: " + umedia.protocol);
                }
            }
        }

        // Common tail for the branches that break out of the switches; it also sets the locale on
        // the EmptyPrompt returned for unknown media.
        prompt.setLocale(locale);
        if (log.isEnabled(XDEBUG))
            log.debug(XDEBUG, "converting media to prompt; media=[" + media + "]," +
                "prompt=" + prompt);
        return prompt;
    }

    // ensure that the call is accepted
    private void acceptCall()
        throws ContactInactiveException, ChannelUnsupportedException, ApplicationException
    {
        // Looks up the contact's call control channel each time instead of using the ICM channel
        // field, and fails with ChannelUnsupportedException when the contact has none.
        final CallControlChannel channel =
            (CallControlChannel)contact.getChannel(CallControlChannel.class);

        if (channel == null)
            throw new ChannelUnsupportedException("No call control channel");

        // Waits up to 5000 ms for the accept. Each microapp calls this just before invoking its
        // dialog, so prompts and digit collection run on an accepted call.
        channel.accept(5000L);
    }

    /**
     * Runs one workflow task synchronously through the owning application. Before the run it
     * exposes the current script request; after it, even when the workflow throws, it publishes
     * the contact's handled state to the call. Callers handle the exceptions and restore the
     * script field themselves.
     */
    private void invokeWorkflow(WFTask task)
        throws WFException, InterruptedException
    {
        try
        {
            // set script variables
            if (script != null)
            {
                // Gives the channel the script request and copies its id and configuration into
                // call data slots 0 and 1 so the workflow can read them; this assumes every script
                // request seen here is a CiscoScriptRequest.
                channel.setScript((CiscoScriptRequest)script);
                context.setVariable(0, script.getScriptId());
                context.setVariable(1, script.getScriptConfiguration());
            }
            // invoke workflow task
            app.invokeWorkflow(task);
            getTask().isInterrupting();
        }
        finally
        {
            // Locked on this instance because the callbacks read task state under the same lock.
            // The handled flag is copied as "true" or "false" only when the SESSION_HANDLED
            // variable is enabled in the configuration.
            synchronized (this)
            {
                if(SubsystemGED125.instance().icmCfg.getSessHandledFlag())
                    callObj.setExpVariable(SESSION_HANDLED,
                        String.valueOf(contact.getContext().isHandled()));
            }
        }
    }

    /**
     * Carries out an ICM CONNECT and returns true only when the call was routed, announced or
     * disconnected, which makes execute leave its loop. It returns false when the request was
     * answered as failed or the work was cancelled, so the loop keeps waiting. An optional
     * pre-connect script runs first; after it, the label type decides between an announcement, a
     * treatment disconnect, a transfer chain or the default task. A DEFAULT label whose default
     * task fails throws DefaultTreatmentRequest out of this method.
     */
    private boolean connectCall(final ConnectRequest request)
        throws WFExecutionException, DefaultTreatmentRequest
    {
        final CallControlChannel callCtlChannel;

        boolean result = true;

        String extnStr = null;

        try
        {
            // execute VRU script if configured
            String scriptId;
            String scriptCfg;

            // The connect script name and configuration are read only when their configuration
            // flags are on, and under the call object's lock because the callbacks use the same
            // variables.
            synchronized (callObj)
            {
                if (SubsystemGED125.instance().icmCfg.getScriptNameFlag())
                {
                    scriptId = callObj.getExpVariable(CONNECT_SCRIPT_NAME);
                    if (SubsystemGED125.instance().icmCfg.getConfigParamFlag())
                        scriptCfg = callObj.getExpVariable(CONNECT_SCRIPT_CONFIG);
                    else
                        scriptCfg = null;
                }
                else
                {
                    scriptId = null;
                    scriptCfg = null;
                }
            }
            // A non-empty script name runs a pre-connect workflow. Only the first token before the
            // subsystem separator is the script id, so with a separator of "," the value
            // "greet,extra" runs script "greet".
            if (scriptId != null && scriptId.length() != 0)
            {
                try
                {
                    StringTokenizer parser =
                        new StringTokenizer(scriptId,
                        SubsystemGED125.instance().getSeparator());
                    final String id = parser.nextToken();
                    final GED125Script gs = SubsystemGED125.getGED125Script(id);
                    synchronized (this)
                    {
                        // An unknown script id fails the connect with CONNECT_FAILURE and returns
                        // false, so ICM may send another instruction for the same call.
                        if (gs == null)
                        {
                            setVars();
                            log.log(UNDEFINED_VRU_SCRIPT, new Object[]{ id, callId, contact.getImplId(), taskId });
                            if (log.isEnabled(DEBUG))
                                log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId,
                                    new IllegalArgumentException("undefined VRU script: " + id) });
                            try
                            {
                                // An IllegalStateException from answering the request is swallowed
                                // here and in the same pattern throughout, so the outcome of the
                                // connect is still returned to the loop.
                                request.failed(ConnectRequest.CONNECT_FAILURE);
                            }
                            catch (IllegalStateException e)
                            {
                                //ignore
                            }
                            return false;
                        }
                        // A local script request stands in while the pre-connect workflow runs. No
                        // ICM request waits for it, so its id is -1 and its completion and reject
                        // methods do nothing. Its result starts as true and the workflow may set
                        // it false to stop the connect, and setNewTransaction stores the choice as
                        // a Boolean that stays null until it is set.
                        script = new CiscoScriptRequest()
                        {
                            private boolean result = true;
                            private Boolean newTrans = null;
                            public long getId() { return -1L; }
                            public String getScriptId() { return scriptId; }
                            public ServiceControlCall getCall() { return callObj; }
                            public void completed() {}
                            public void completed(boolean result) {}
                            public void completed(boolean result, boolean newTrans) {}
                            public void reject(ServiceControlException e) {}
                            public void cancelled() {}
                            public String getScriptConfiguration() { return scriptCfg; }
                            public synchronized void setResult(boolean result) { this.result = result; }
                            public GED125Script getScript() { return gs; }
                            public boolean getResult() { return this.result; }
                            public void setNewTransaction(boolean newTrans)
                            {
                                this.newTrans = newTrans ? Boolean.TRUE : Boolean.FALSE;
                            }
                            public Boolean getNewTransaction() { return this.newTrans; }
                        };
                    }       // end synchronized block

                    try
                    {
                        // The workflow runs through invokeWorkflow, which hands this local request
                        // to the channel because the script field was just set.
                        invokeWorkflow(gs.createTask());
                        // A false result from the workflow fails the connect with CONNECT_FAILURE
                        // and returns without touching the call's routing.
                        if (!((CiscoScriptRequest)script).getResult())
                        {
                            setVars();
                            if (log.isEnabled(DEBUG))
                                log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId,
                                    new GED125RuntimeException("PreConnect VRU script '" + id + "' result = false") });
                            try
                            {
                                request.failed(ConnectRequest.CONNECT_FAILURE);
                            }
                            catch (IllegalStateException e)
                            {
                                //ignore
                            }
                            return false;
                        }
                    }
                    catch (ContactInactiveException e)
                    {
                        setVars();
                        throw e;
                    }
                    catch (ICMCancelInterruption e)
                    {
                        // A cancel interruption during the pre-connect script ends this connect
                        // attempt quietly; the outer finally still clears the script state.
                        setVars();
                        return false;
                    }
                    catch (ApplicationInterruption e)
                    {
                        setVars();
                        throw e;
                    }
                    catch (Exception e)
                    {
                        // Any other failure of the pre-connect script fails the connect, logs it
                        // and returns false instead of propagating.
                        setVars();
                        log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                        try
                        {
                            request.failed(ConnectRequest.CONNECT_FAILURE);
                        }
                        catch (IllegalStateException e2)
                        {
                            //ignore
                        }
                        return false;
                    }
                }
                finally
                {
                    // Clears the script field and empties the connect script variables on every
                    // path. Without this the next CONNECT would run the same pre-connect script
                    // again; the configuration variable is emptied only when one was read.
                    synchronized (this)
                    {
                        script = null;
                        synchronized (callObj)
                        {
                            callObj.setExpVariable(CONNECT_SCRIPT_NAME, "");
                            if (scriptCfg != null && scriptCfg.length() != 0)
                                callObj.setExpVariable(CONNECT_SCRIPT_CONFIG, "");
                        }
                    }
                }
            }

            // get agent whisper prompt
            String whisperPrompt;
            // The whisper prompt is read only when agent whisper is enabled; the transfer action
            // empties it after use.
            synchronized (callObj)
            {
                if (SubsystemGED125.instance().icmCfg.getAgentWhisperFlag())
                    whisperPrompt = callObj.getExpVariable(AGENT_WHISPER_PROMPT);
                else
                    whisperPrompt = null;
            }

            try
            {
                // The call control channel must exist and the call must be accepted within 5000 ms
                // before any routing action.
                callCtlChannel = (CallControlChannel)contact.getChannel(CallControlChannel.class);

                if (callCtlChannel == null)
                    throw new ChannelUnsupportedException("No call control channel");

                // ensure that the call is accepted
                callCtlChannel.accept(5000L);

                // Callback connect() has already refused label types other than NORMAL, BUSY, RING
                // and DEFAULT, so only these four branches can be taken.
                int labelType = request.getLabelType();
                if (labelType == Ged125MessageConstants.LABEL_TYPE_NORMAL)
                {
                    // For a NORMAL label the label text decides the action. A name ending in
                    // ".wav" in any case, such as "Closed.WAV", is played as a user prompt
                    // announcement after the call is marked answered.
                    extnStr = request.getLabel();

                    // play prompt
                    if (extnStr.toLowerCase().endsWith(".wav"))
                    {
                        callObj.answered();
                        callCtlChannel.announcement(new UserPrompt(extnStr));
                    }
                    else
                    {
                        // Labels naming a treatment disconnect with it: "Busy" maps to "BUSY"
                        // through toAFWString, and fromString returns a value other than -1, so
                        // the call is disconnected with that treatment. Anything else is taken as
                        // a transfer destination.
                        int treatment;
                        // disconnect with the named treatment
                        if ((treatment = CallContact.Treatment.fromString(toAFWString(extnStr))) != -1)
                        {
                            channel.isAborted0();
                            callObj.answered();
                            callCtlChannel.disconnect(treatment);
                        }
                        else
                        {
                            // make it final
                            final String extnStrF = extnStr;
                            // Destinations starting with '*' or '#' use takeBackAndTransfer with a
                            // 5000 ms limit, run as the action given to the contact context's
                            // setHandled.
                            if (extnStr.startsWith("*") || extnStr.startsWith("#"))
                            {
                                contact.getContext().setHandled
                                (
                                    new ContactAction()
                                    {
                                        public Object run()
                                            throws ApplicationException
                                        {
                                            callCtlChannel.takeBackAndTransfer(
                                                extnStrF, 5000L);
                                            return null;
                                        }
                                    }
                                );
                            }
                            else
                            {
                                // Other destinations go through a chain of fallbacks run as the
                                // setHandled action: a whisper consult transfer, then a plain
                                // consult transfer, then a redirect, then a blind transfer. Each
                                // step is tried only when the one before raises
                                // ChannelUnsupportedException.
                                contact.getContext().setHandled
                                (
                                    new ContactAction()
                                    {
                                        public Object run()
                                            throws ApplicationException
                                        {
                                            // whisper prompt
                                            if (whisperPrompt != null && whisperPrompt.length() != 0)
                                                try
                                                {
                                                    // A consult transfer that plays the whisper prompt
                                                    // to the agent, using the subsystem's ring-no-answer
                                                    // timeout.
                                                    callCtlChannel.consultTransfer(
                                                            extnStrF, new UserPrompt(whisperPrompt),
                                                            SubsystemGED125.rnaTimeout, 2);
                                                }
                                                catch (ChannelUnsupportedException e)
                                                {
                                                    if (log.isEnabled(DEBUG))
                                                        log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                                                    try
                                                    {
                                                        callCtlChannel.consultTransfer(
                                                                extnStrF, SubsystemGED125.rnaTimeout, 2);
                                                    }
                                                    catch (ChannelUnsupportedException ee)
                                                    {
                                                        if (log.isEnabled(DEBUG))
                                                            log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
                                                        try
                                                        {
                                                            callCtlChannel.redirect(extnStrF);
                                                        }
                                                        catch (ChannelUnsupportedException eee)
                                                        {
                                                            if (log.isEnabled(DEBUG))
                                                                log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, eee });
                                                            callCtlChannel.blindTransfer(extnStrF);
                                                        }
                                                    }
                                                }
                                                catch (ChannelExecutionException fe)
                                                {
                                                    // An execution failure of the whisper consult call
                                                    // falls back to a redirect only for the two listed
                                                    // reasons. Every other reason is rethrown and
                                                    // reaches connectCall's ChannelExecutionException
                                                    // handler, which maps the reason to a connect
                                                    // failure code.
                                                    if (log.isEnabled(DEBUG))
                                                        log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, fe });
                                                    // for reasons 11 and 7 fall back to a redirect
                                                    if (fe.getReason() == 11 || fe.getReason() == 7)
                                                    {
                                                        if(log.isEnabled(DEBUG))
                                                            log.debug(DEBUG, "Trying Redirect as Whisper Consult Call was dropped ["+callId+" , "+contact.getImplId()+" , "+taskId+" , "+fe.getReason()+" ]");
                                                        try
                                                        {
                                                            callCtlChannel.redirect(extnStrF);
                                                        }
                                                        catch (ChannelUnsupportedException ee)
                                                        {
                                                            if (log.isEnabled(DEBUG))
                                                                log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
                                                            callCtlChannel.blindTransfer(extnStrF);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        if(log.isEnabled(DEBUG))
                                                            log.debug(DEBUG, "Throwing the exception encountered during Whisper Consult Call ["+callId+" , "+contact.getImplId()+" , "+taskId+" ]");
                                                        throw fe;
                                                    }
                                                }
                                                finally
                                                {
                                                    // Emptied whatever the outcome so a stale whisper
                                                    // prompt is not reused on a later transfer of the
                                                    // same call.
                                                    synchronized (callObj) // clean up the whisper variable
                                                    {
                                                        callObj.setExpVariable(AGENT_WHISPER_PROMPT, "");
                                                    }
                                                }
                                            else if (SubsystemGED125.doConsultXfer)
                                            {
                                                // Without a whisper prompt, a consult transfer is
                                                // tried only when the subsystem enables it;
                                                // otherwise the chain starts at the redirect below.
                                                try
                                                {
                                                    callCtlChannel.consultTransfer(
                                                            extnStrF, SubsystemGED125.rnaTimeout, 2);
                                                }
                                                catch (ChannelUnsupportedException e)
                                                {
                                                    if (log.isEnabled(DEBUG))
                                                        log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                                                    try
                                                    {
                                                        callCtlChannel.redirect(extnStrF);
                                                    }
                                                    catch (ChannelUnsupportedException ee)
                                                    {
                                                        if (log.isEnabled(DEBUG))
                                                            log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
                                                        callCtlChannel.blindTransfer(extnStrF);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // The plain path: redirect the call, and use a blind
                                                // transfer when the channel cannot redirect.
                                                try
                                                {
                                                    callCtlChannel.redirect(extnStrF);
                                                }
                                                catch (ChannelUnsupportedException ee)
                                                {
                                                    if (log.isEnabled(DEBUG))
                                                        log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
                                                    callCtlChannel.blindTransfer(extnStrF);
                                                }
                                            }
                                            return null;
                                        }
                                    });
                            }
                        }
                    }
                }
                else if (labelType == Ged125MessageConstants.LABEL_TYPE_BUSY)
                {
                    // A BUSY label always disconnects with treatment code 2; its name is kept in
                    // extnStr only for failure logs.
                    extnStr = CallContact.Treatment.toString(2);
                    channel.isAborted0();
                    callObj.answered();
                    callCtlChannel.disconnect(2);
                }
                else if (labelType == Ged125MessageConstants.LABEL_TYPE_RING)
                {
                    // A RING label always disconnects with treatment code 1, named in extnStr for
                    // logs as above.
                    extnStr = CallContact.Treatment.toString(1);
                    channel.isAborted0();
                    callObj.answered();
                    callCtlChannel.disconnect(1);
                }
                else if (labelType == Ged125MessageConstants.LABEL_TYPE_DEFAULT)
                {
                    // A DEFAULT label first marks the contact as aborting with a
                    // DefaultTreatmentRequest cause, then runs the application's default task on
                    // this thread. A cancel returns false; an interruption is rethrown; any other
                    // failure becomes a DefaultTreatmentRequest that leaves connectCall and, since
                    // execute does not catch it, ends the task.
                    extnStr = "DEFAULT";
                    channel.isAborted0();

                    // abort the contact with a DefaultTreatmentRequest cause
                    // before running the default workflow
                    callCtlChannel.aborting(new DefaultTreatmentRequest("CONNECT request with DEFAULT label"));

                    callObj.answered();

                    try
                    {
                        app.invokeDefaultTask();
                    }
                    catch (ICMCancelInterruption e)
                    {
                        setVars();
                        return false;
                    }
                    catch (ApplicationInterruption e)
                    {
                        setVars();
                        log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                        throw e;
                    }
                    catch (Exception e)
                    {
                        setVars();
                        log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                        throw new DefaultTreatmentRequest("CONNECT request with DEFAULT label", e);
                    }
                }
                // Reached after every label branch that did not throw; the CTI variables are
                // updated before returning true below.
                setVars();
            }
            catch (DefaultTreatmentRequest e)
            {
                // rethrow exception
                setVars();
                throw e;
            }
            catch (ContactInactiveException e)
            {
                // rethrow exception
                setVars();
                throw e;
            }
            catch (ICMCancelInterruption e)
            {
                setVars();
                return false;
            }
            catch (ApplicationInterruption e)
            {
                // rethrow exception
                setVars();
                throw e;
            }
            catch (ChannelExecutionException e) // destination busy, not answering, invalid, ...
            {
                // Maps channel failure reasons to connect failure codes: 4 (busy) gives
                // CONNECT_BUSY, 5 (not answering) gives CONNECT_NO_ANSWER, 6 and 7 (invalid
                // destination) give CONNECT_INVALID, and 13, 20 and 21 give CONNECT_FAILURE. Each
                // of these returns false. Busy and no-answer are logged only at DEBUG, the rest
                // always.
                switch (e.getReason())
                {
                    case 4:
                        setVars();
                        if (log.isEnabled(DEBUG))
                            log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId,
                                new GED125RuntimeException("Destination busy: " + extnStr, e) });
                        try
                        {
                            request.failed(ConnectRequest.CONNECT_BUSY);
                            return false;
                        }
                        catch (IllegalStateException ee)
                        {
                            return false;
                        }
                    case 5:
                        setVars();
                        if (log.isEnabled(DEBUG))
                            log.debug(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId,
                                new GED125RuntimeException("Destination not answering: " + extnStr, e) });
                        try
                        {
                            request.failed(ConnectRequest.CONNECT_NO_ANSWER);
                            return false;
                        }
                        catch (IllegalStateException ee)
                        {
                            return false;
                        }
                    case 6:
                    case 7:
                        setVars();
                        log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId,
                            new GED125RuntimeException("Invalid destination: " + extnStr, e) });
                        try
                        {
                            request.failed(ConnectRequest.CONNECT_INVALID);
                            return false;
                        }
                        catch (IllegalStateException ee)
                        {
                            return false;
                        }
                    case 13:
                    case 20:
                    case 21:
                        setVars();
                        log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                        try
                        {
                            request.failed(ConnectRequest.CONNECT_FAILURE);
                            return false;
                        }
                        catch (IllegalStateException ee)
                        {
                            return false;
                        }
                    default:
                        // Any other reason is rethrown and caught by the outer handlers, which
                        // reject the request with an unspecified service failure and return false.
                        throw e;
                }
            }
        }
        catch (DefaultTreatmentRequest e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ContactInactiveException e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ICMCancelInterruption e)
        {
            // A cancel interruption that escaped the inner handlers rejects the connect and
            // returns false, since CONNECT has no cancelled answer.
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            return false;
        }
        catch (ApplicationInterruption e)
        {
            // Other application interruptions reject the request and still propagate, so execute
            // ends the task.
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            throw e;
        }
        catch (Exception e)
        {
            // Any other exception rejects the connect as an unspecified service failure and lets
            // the loop keep waiting for ICM.
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            return false;
        }

        return true;    // exit the task loop in execute
    }

    /**
     * Null becomes "" and anything else its String.valueOf text, so a null redirected number is
     * stored as an empty variable and an Integer 42 as "42".
     */
    private static final String string(Object s)
    {
        return (s == null) ? "" : String.valueOf(s);
    }

    /**
     * Copies the task id, media id, last redirected number, arrival type and handled flag into the
     * call's variables, each only when its configuration flag is on. The run methods call it on
     * every exit path so ICM sees current values with each answer. The casts mean the contact must
     * be a CallContact whenever those two flags are enabled.
     */
    private void setVars()
    {
        // Locked on the call object because the pre-connect and whisper code read and reset the
        // same variables under this lock.
        synchronized (callObj)
        {
            // set CTI variables upon exit
            if(SubsystemGED125.instance().icmCfg.getTaskIDFlag())
                callObj.setExpVariable(TASK_ID, String.valueOf(getID()));
            if(SubsystemGED125.instance().icmCfg.getMediaIDFlag())
                callObj.setExpVariable(MEDIA_ID, string(contact.getImplId()));
            if(SubsystemGED125.instance().icmCfg.getLastRedirectFlag())
                callObj.setExpVariable(LAST_REDIRECTED_ADDR,
                        string(((CallContact)contact).getLastRedirectedNumber()));
            if(SubsystemGED125.instance().icmCfg.getArrivalTypeFlag())
                callObj.setExpVariable(CONNECTION_TYPE,
                        ((CallContact)contact).getArrivalTypeString());
            if(SubsystemGED125.instance().icmCfg.getSessHandledFlag())
                callObj.setExpVariable(SESSION_HANDLED,
                        String.valueOf(contact.getContext().isHandled()));
        }
    }

    /**
     * Runs an ICM RUN_SCRIPT request as a workflow and answers it completed, cancelled or
     * rejected. Script and invoke id are set under the lock before the pending entry is removed,
     * so a cancel arriving at any moment either finds the entry or finds the running id. A request
     * whose entry is already gone was cancelled earlier and is skipped.
     */
    private void runScript(CiscoScriptRequest request)
        throws WFExecutionException
    {
        try
        {
            final Long id = request.getId();
            synchronized (this)
            {
                script = request;
                currentInvokeId = id;
            }
            // A missing entry means cancel(ScriptRequest) already removed it and answered
            // cancelled(), so nothing is run or answered here; the finally still clears the state.
            if (requests.remove(id) == null)
                return;     // ignore not requested
            final GED125Script gs = request.getScript();
            getTask().isInterrupting();
            // The workflow runs synchronously through invokeWorkflow, which exposes this request
            // to the channel and the call data context while it runs.
            invokeWorkflow(gs.createTask());
            // The variables are updated before completed() so ICM receives them together with the
            // answer.
            setVars();      // update CTI variables
            try
            {
                request.completed();
            }
            catch (IllegalStateException e)
            {
            }
        }
        catch (ContactInactiveException e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ICMCancelInterruption e)
        {
            setVars();
            // Only the exact interruption that cancel(ScriptRequest) stored for this invoke id
            // counts as a cancel. Another ICMCancelInterruption, such as the one from abort(),
            // rejects the request instead.
            if (interruption == null || e != interruption)
            {
                // not the pending cancel interruption, just reject
                log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                try
                {
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
                }
                catch (IllegalStateException ee)
                {
                }
                return;
            }
            if (log.isEnabled(DEBUG))
                log.debug(ICM_REQ_CANCELLED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.cancelled();
            }
            catch (IllegalStateException ee)
            {
            }
        }
        catch (ApplicationInterruption e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            throw e;
        }
        catch (Exception e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
        }
        finally
        {
            // Clears the running state under the same lock the cancel callbacks use, so once this
            // returns a late cancel for this id is refused rather than interrupting a later
            // request. Any pending interruption is cleared and dropped.
            synchronized (this)
            {
                script = null;
                currentInvokeId = null;
                if (interruption != null)
                {
                    interruption.clear();
                    interruption = null;
                }
            }
        }
    }

    /**
     * Plays the prompts of an ICM play microapp through a blocking play prompt dialog. The prompts
     * already present are converted first. For asynchronous requests, later batches are appended
     * by a callback as they arrive and the last batch closes the prompt; otherwise it is closed at
     * once. The request is answered completed, failed, cancelled or rejected with the same cancel
     * rules as runScript.
     */
    private void runMicroapp(MicroappPlay request)
        throws WFExecutionException
    {
        try
        {
            final Long id = request.getId();
            synchronized (this)
            {
                currentInvokeId = id;
            }
            if (requests.remove(id) == null)
                return;     // ignore not requested
            getTask().isInterrupting();
            final DialogChannel dc = (DialogChannel)contact.getChannel(DialogChannel.class);
            if (dc == null)
                throw new MicroappUnsupportedException("no dialog channel available");
            // create play prompt dialog object
            final PlayPromptDialog ppd = (PlayPromptDialog)dc.create(PlayPromptDialog.class);
            // parameters
            ppd.setSynchronous(true);       // block execution
            // With barge-in the caller can interrupt the prompt and typed-ahead digits are kept;
            // without it buffered digits are flushed so they do not spill into later dialogs.
            ppd.setBargeIn(request.getBargeIn());
            ppd.setFlushBufferedDigits(!request.getBargeIn());
            ppd.setContinueOnPromptErrors(false);   // fail for invalid prompts
            ppd.setInterruptible(true);         // prompt unit to throw Interrupted exception
            final DynamicConcatenatedPrompt dcp = new DynamicConcatenatedPrompt();
            Iterator i = request.getPrompts();
            while (i.hasNext())
                dcp.add(toPrompt((Ged125MediaType)i.next(), request.getContext()));
            // Reset before any asynchronous batch can arrive, so only errors from this request are
            // reported.
            promptError = null;     // init
            // The callback may run on another thread while the dialog is already playing. It
            // appends prompts as they are converted; a conversion error closes the prompt with
            // that error and is recorded in promptError.
            if (request.isAsynchronous())
            {
                // remaining prompts are added as they arrive; the last batch closes the prompt
                request.getPrompts(new MicroappPlay.Callback()
                {
                    public void play(Iterator i, boolean last)
                    {
                        while (i.hasNext())
                        {
                            try
                            {
                                dcp.add(toPrompt((Ged125MediaType)i.next(), request.getContext()));
                            }
                            catch (PromptException ee)
                            {
                                promptError = ee;
                                try
                                {
                                    dcp.close(ee);
                                }
                                catch (IllegalStateException eee)
                                {
                                    //ignore
                                }
                            }
                        }
                        // Only the last batch closes the prompt. Until then the concatenated
                        // prompt stays open and the dialog waits for more parts.
                        if (last)
                        {
                            try
                            {
                                dcp.close();
                            }
                            catch (IllegalStateException e)
                            {
                                //ignore
                            }
                        }
                    }
                });
            }
            else
            {
                // A synchronous request has every prompt already, so the prompt is closed now and
                // the dialog can finish after playing them.
                try
                {
                    dcp.close();
                }
                catch (IllegalStateException e)
                {
                    //ignore
                }
            }
            // The prompt is attached before the call is accepted, and invoke blocks until playback
            // finishes or fails.
            ppd.setPrompt(dcp);
            // ensure that the call is accepted before playing
            acceptCall();
            // play the prompts until completion
            ppd.invoke();
            setVars();      // update CTI variables
            try
            {
                request.completed();
            }
            catch (IllegalStateException e)
            {
            }
        }
        catch (ChannelUnsupportedException e)
        {
            setVars();
            MicroappException ee = new MicroappUnsupportedException(
                "play prompt is not supported by the configured dialog channel", e);
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
            try
            {
                request.fail(ee);
            }
            catch (IllegalStateException eee)
            {
            }
        }
        catch (ContactInactiveException e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ICMCancelInterruption e)
        {
            setVars();
            if (interruption == null || e != interruption)
            {
                // not the pending cancel interruption, just reject
                log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                try
                {
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
                }
                catch (IllegalStateException ee)
                {
                }
                return;
            }
            if (log.isEnabled(DEBUG))
                log.debug(ICM_REQ_CANCELLED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.cancelled();
            }
            catch (IllegalStateException ee)
            {
            }
        }
        catch (ApplicationInterruption e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            throw e;
        }
        catch (Exception e)
        {
            setVars();
            // if prompt exception, promptError contains it
            if (promptError != null)
                e = promptError;
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                // MicroappException subclasses are passed to fail() as they are, prompt errors are
                // wrapped in MicroappPromptException, and anything else is rejected as an
                // unspecified service failure.
                if (e instanceof MicroappException)
                    request.fail((MicroappException)e);
                else if (e instanceof PromptException)
                    request.fail(new MicroappPromptException((PromptException)e));
                else
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
        }
        finally
        {
            // Also drops promptError so a later request does not report this request's prompt
            // error.
            synchronized (this)
            {
                promptError = null;
                currentInvokeId = null;
                if (interruption != null)
                {
                    interruption.clear();
                    interruption = null;
                }
            }
        }
    }

    /**
     * Collects a digit string for an ICM collect-data microapp and stores the digits the caller
     * entered as CED on the ICM call, even when collection times out, hits max errors or ends in
     * an ApplicationException carrying a partial result. Cancels, interruptions and failures are
     * handled as in the play microapp, with grammar and ASR errors also mapped to microapp
     * exceptions.
     */
    private void runMicroapp(MicroappCollectData request)
        throws WFExecutionException
    {
        try
        {
            final Long id = request.getId();
            synchronized (this)
            {
                currentInvokeId = id;
            }
            if (requests.remove(id) == null)
                return;     // ignore not requested
            getTask().isInterrupting();
            final DialogChannel dc = (DialogChannel)contact.getChannel(DialogChannel.class);
            if (dc == null)
                throw new MicroappUnsupportedException("no dialog channel available");
            // create collect data dialog object
            final SimpleDigitStringDialog sdsd =
                (SimpleDigitStringDialog)dc.create(SimpleDigitStringDialog.class);
            // parameters
            sdsd.setBargeIn(request.getBargeIn());
            // Barge-in keeps typed-ahead digits; without barge-in buffered digits are flushed
            // before the prompt.
            sdsd.setFlushBufferedDigits(!request.getBargeIn());
            sdsd.setContinueOnPromptErrors(false);      // fail for invalid prompts
            sdsd.setInterruptible(true);        // prompt unit to throw Interrupted exception
            // Each retry starts from the digits already entered instead of clearing them.
            sdsd.setClearDigitsOnRetry(false);  // preserve client state
            // Timeouts and errors share one error budget, the larger of the two limits: 3 timeouts
            // and 2 errors allow 3 errors in all.
            sdsd.setMaxErrors(
                Math.max(request.getMaxTimeoutAttempts(), request.getMaxErrorAttempts()));
            sdsd.setMaxDigits(request.getMaxDigits());
            sdsd.setInitialTimeout(request.getInitialTimeout());
            sdsd.setInterdigitTimeout(request.getInterdigitTimeout());
            // Tab is used as the cancel key and, when no terminating keys are given, also as the
            // terminating key, so neither can be typed by the caller.
            sdsd.setCancelKey('\t');
            // set terminating key to the first character in the list,
            // otherwise to '\t' if not defined;
            // set filter on all other terminating keys
            String s = request.getTerminatingKeys();
            if (s != null && s.length() != 0)
            {
                if (s.length() == 1)
                {
                    sdsd.setTerminatingKey(s.charAt(0));
                }
                else
                {
                    // set first char as terminating key
                    sdsd.setTerminatingKey(s.charAt(0));
                    // log warning
                    s = s.substring(1);     // get last chars
                    log.log(IGNORING_TERMINATING_KEYS,
                        new Object[]{ s, request, callId, contact.getImplId(), taskId });
                    // create and set filter
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < DigitGrammar.DIGITS_LENGTH; i++)
                    {
                        char c = DigitGrammar.DIGITS[i];
                        if (s.indexOf(c) == -1)
                            buf.append(c);
                    }
                    sdsd.setDigitFilter(buf.toString());
                }
            }
            else
            {
                sdsd.setTerminatingKey('\t');
            }
            // prompts
            sdsd.setInitialPrompt(toPrompt
                (request.getInitialPrompt(), request.getContext()));
            sdsd.setErrorPrompt(toPrompt
                (request.getErrorPrompt(), request.getContext()));
            sdsd.setTimeoutPrompt(toPrompt
                (request.getTimeoutPrompt(), request.getContext()));
            // grammar
            String grammar = request.getASRGrammar();
            // An ASR grammar is not used by this dialog; a non-empty one is only logged as
            // ignored.
            if (grammar != null && grammar.length() > 0)
                log.log(IGNORING_MICROAPP_GRAMMAR,
                    new Object[]{ grammar, request, callId, contact.getImplId(), taskId });

            // ensure that the call is accepted before collect data
            acceptCall();
            // collect data
            try
            {
                // The digit dialog's own timeout and max-errors results are tested before the
                // generic DialogObject ones; they carry the digits collected so far, which are
                // stored as CED before the microapp fails. The generic variants fail without
                // storing digits.
                DialogObject.Result result = sdsd.invoke();
                setVars();      // update CTI variables
                if (result instanceof SimpleDigitStringDialog.Timeout)
                {
                    ((ServiceControlCall)channel.
                        getICMCall()).setCED(((SimpleDigitStringDialog.Timeout)result).getDigits());
                    request.fail(new MicroappTimeoutException());
                }
                else if (result instanceof DialogObject.Timeout)
                {
                    request.fail(new MicroappTimeoutException());
                }
                else if (result instanceof SimpleDigitStringDialog.MaxErrorsReached)
                {
                    ((ServiceControlCall)channel.
                        getICMCall()).setCED(
                        ((SimpleDigitStringDialog.MaxErrorsReached)result).getDigits());
                    request.fail(new MicroappMaxErrorsException());
                }
                else if (result instanceof DialogObject.MaxErrorsReached)
                {
                    request.fail(new MicroappMaxErrorsException());
                }
                else if (result instanceof SimpleDigitStringDialog.Result)
                {
                    String digits = ((SimpleDigitStringDialog.Result)result).getDigits();
                    ((ServiceControlCall)channel.getICMCall()).setCED(digits);
                    // Null digits count as zero length. A successful result still fails as max
                    // errors when it is too short: with a minimum of 4, "12" gives length 2 and a
                    // MicroappMaxErrorsException.
                    int len = (digits == null) ? 0 : digits.length();
                    if (len < request.getMinDigits())
                        request.fail(new MicroappMaxErrorsException(
                            "collected less digits then requested: " + len));
                    else
                        request.completed();
                }
                else
                {
                    // An unrecognised result type fails the microapp through the outer
                    // MicroappException handling.
                    throw new MicroappSystemException("unknown result: " + result);
                }
            }
            // set digits and then rethrow exception
            catch (ApplicationException e)
            {
                // A failing dialog may attach its partial result to the exception under this key;
                // its digits are stored as CED before the exception is rethrown to the outer
                // handlers.
                Object o = e.get("com.cisco.dialog.DialogObject.Result");
                if (o instanceof SimpleDigitStringDialog.Result)
                {
                    SimpleDigitStringDialog.Result result = (SimpleDigitStringDialog.Result)o;
                    ((ServiceControlCall)channel.getICMCall()).setCED(result.getDigits());
                }
                throw e;
            }
            catch (IllegalStateException e)
            {
            }
        }
        catch (ChannelUnsupportedException e)
        {
            setVars();
            MicroappException ee = new MicroappUnsupportedException(
                "collect data is not supported by the configured dialog channel", e);
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
            try
            {
                request.fail(ee);
            }
            catch (IllegalStateException eee)
            {
            }
        }
        catch (ContactInactiveException e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ICMCancelInterruption e)
        {
            setVars();
            if (interruption == null || e != interruption)
            {
                // not the pending cancel interruption, just reject
                log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                try
                {
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
                }
                catch (IllegalStateException ee)
                {
                }
                return;
            }
            if (log.isEnabled(DEBUG))
                log.debug(ICM_REQ_CANCELLED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.cancelled();
            }
            catch (IllegalStateException ee)
            {
            }
        }
        catch (ApplicationInterruption e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            throw e;
        }
        catch (Exception e)
        {
            // Failures are mapped to microapp exceptions by kind, so ICM receives prompt, grammar
            // and recognition errors as microapp failures and anything else as a rejection.
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                if (e instanceof MicroappException)
                    request.fail((MicroappException)e);
                else if (e instanceof PromptException)
                    request.fail(new MicroappPromptException((PromptException)e));
                else if (e instanceof GrammarException)
                    request.fail(new MicroappGrammarException((GrammarException)e));
                else if (e instanceof DialogASRException)
                    request.fail(new MicroappRecognitionException(e.getMessage(), e));
                else
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
        }
        finally
        {
            synchronized (this)
            {
                currentInvokeId = null;
                if (interruption != null)
                {
                    interruption.clear();
                    interruption = null;
                }
            }
        }
    }

    /**
     * Runs an ICM menu microapp as a single-choice recognition dialog over the allowed menu keys.
     * The chosen key is stored as CED and the request is answered completed; timeouts and
     * exhausted errors fail it. Cancels, interruptions and other failures follow the same rules as
     * the other microapps.
     */
    private void runMicroapp(MicroappMenu request)
        throws WFExecutionException
    {
        try
        {
            final Long id = request.getId();
            synchronized (this)
            {
                currentInvokeId = id;
            }
            if (requests.remove(id) == null)
                return;     // ignore not requested
            getTask().isInterrupting();
            final DialogChannel dc = (DialogChannel)contact.getChannel(DialogChannel.class);
            if (dc == null)
                throw new MicroappUnsupportedException("no dialog channel available");
            // create menu dialog object
            final SimpleRecognitionDialog srd =
                (SimpleRecognitionDialog)dc.create(SimpleRecognitionDialog.class);
            // parameters
            srd.setBargeIn(request.getBargeIn());
            // Typed-ahead digits are kept only with barge-in, as in the other microapps.
            srd.setFlushBufferedDigits(!request.getBargeIn());
            srd.setContinueOnPromptErrors(false);       // fail for invalid prompts
            srd.setInterruptible(true);         // prompt unit to throw Interrupted exception
            // Timeout and error attempts share one budget, the larger of the two, as in collect
            // data.
            srd.setMaxErrors(
                Math.max(request.getMaxTimeoutAttempts(), request.getMaxErrorAttempts()));
            srd.setTimeout(request.getInitialTimeout());
            // prompts
            srd.setInitialPrompt(toPrompt
                (request.getInitialPrompt(), request.getContext()));
            srd.setErrorPrompt(toPrompt
                (request.getErrorPrompt(), request.getContext()));
            srd.setTimeoutPrompt(toPrompt
                (request.getTimeoutPrompt(), request.getContext()));
            // grammar
            MultiDigitGrammar grammar = (request.isASRAllowed() &&
                dc.isASRSupported()) ? new MultiDigitWordGrammar() : new MultiDigitGrammar();
            // Each menu key becomes one choice tagged with itself, so keys "123" accept '1', '2'
            // and '3' with tags "1", "2" and "3". A key the grammar refuses becomes a
            // ParameterGrammarException, which the catch-all handler reports.
            String dtmfs = request.getMenuKeys();
            for (int i = 0; i < dtmfs.length(); i++)
            {
                try
                {
                    char digit = dtmfs.charAt(i);
                    grammar.add(digit, String.valueOf(digit));
                }
                catch (IllegalArgumentException e)
                {
                    throw new ParameterGrammarException(e);
                }
            }
            // The request's ASR grammar is not used; a non-empty one is only logged as ignored.
            String asrGrammar = request.getASRGrammar();
            if (asrGrammar != null && asrGrammar.length() > 0)
                log.log(IGNORING_MICROAPP_GRAMMAR,
                    new Object[]{ asrGrammar, request, callId, contact.getImplId(), taskId });
            srd.setGrammar(grammar);
            // ensure that the call is accepted before menu
            acceptCall();
            // menu collection
            DialogObject.Result result = srd.invoke();
            setVars();      // update CTI variables
            try
            {
                if (result instanceof DialogObject.Timeout)
                {
                    request.fail(new MicroappTimeoutException());
                }
                else if (result instanceof DialogObject.MaxErrorsReached)
                {
                    request.fail(new MicroappMaxErrorsException());
                }
                else if (result instanceof SimpleRecognitionDialog.Result)
                {
                    ((ServiceControlCall)channel.
                        getICMCall()).setCED(((SimpleRecognitionDialog.Result)result).getTag());
                    request.completed();
                }
                else
                {
                    throw new MicroappSystemException("unknown result: " + result);
                }
            }
            catch (IllegalStateException e)
            {
            }
        }
        catch (ChannelUnsupportedException e)
        {
            setVars();
            MicroappException ee = new MicroappUnsupportedException(
                "menu is not supported by the configured dialog channel", e);
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, ee });
            try
            {
                request.fail(ee);
            }
            catch (IllegalStateException eee)
            {
            }
        }
        catch (ContactInactiveException e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ICMCancelInterruption e)
        {
            setVars();
            if (interruption == null || e != interruption)
            {
                // not the pending cancel interruption, just reject
                log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
                try
                {
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
                }
                catch (IllegalStateException ee)
                {
                }
                return;
            }
            if (log.isEnabled(DEBUG))
                log.debug(ICM_REQ_CANCELLED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.cancelled();
            }
            catch (IllegalStateException ee)
            {
            }
        }
        catch (ApplicationInterruption e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            throw e;
        }
        catch (Exception e)
        {
            // Failures are mapped the same way as for collect data.
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                if (e instanceof MicroappException)
                    request.fail((MicroappException)e);
                else if (e instanceof PromptException)
                    request.fail(new MicroappPromptException((PromptException)e));
                else if (e instanceof GrammarException)
                    request.fail(new MicroappGrammarException((GrammarException)e));
                else if (e instanceof DialogASRException)
                    request.fail(new MicroappRecognitionException(e.getMessage(), e));
                else
                    request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
        }
        finally
        {
            // Clears the running invoke id and any pending interruption under the lock the cancel
            // callbacks use.
            synchronized (this)
            {
                currentInvokeId = null;
                if (interruption != null)
                {
                    interruption.clear();
                    interruption = null;
                }
            }
        }
    }


    /**
     * Carries out an ICM RELEASE by accepting the call within 5000 ms and then disconnecting it.
     * Failures are logged and answered by rejecting the request. execute leaves its loop after
     * this returns, whatever the outcome.
     */
    private void releaseCall(ReleaseRequest request)
        throws WFExecutionException
    {
        try
        {
            CallControlChannel callCtlChannel =
                (CallControlChannel)contact.getChannel(CallControlChannel.class);

            if (callCtlChannel == null)
                throw new ChannelUnsupportedException("No call control channel");

            // The call is accepted before disconnecting so the disconnect acts on an accepted
            // call.
            callCtlChannel.accept(5000L);

            callCtlChannel.disconnect();

            setVars();
        }
        catch (ContactInactiveException e)
        {
            // rethrow exception
            setVars();
            throw e;
        }
        catch (ICMCancelInterruption e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
        }
        catch (ApplicationInterruption e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
            throw e;
        }
        catch (Exception e)
        {
            setVars();
            log.log(ICM_REQ_FAILED, new Object[]{ request, callId, contact.getImplId(), taskId, e });
            try
            {
                request.reject(new UnspecifiedServiceFailureException(e.getMessage(), e));
            }
            catch (IllegalStateException ee)
            {
            }
        }
    }

    /**
     * Ends the call's processing from a callback thread. It sets the aborting flag so new requests
     * are dropped, posts a marker so a blocked poll wakes up, and interrupts the task with an
     * ICMCancelInterruption. The interrupt is retried until it is delivered or the task is no
     * longer active.
     */
    private void abort()
    {
        synchronized (this)
        {
            if (!aborting)
                aborting = true;
        }

        try
        {
            // The marker only wakes the poll. Because aborting is already true when the loop sees
            // it, the loop ends without trying to dispatch it.
            queue.put(new Object()
            {
                public String toString() { return "ABORT_CALL"; }
            });
        }
        catch(InterruptedException ie)
        {
        }

        // interrupt the task processing the call
        ApplicationTask task = getTask();
        // With no task the flag and the marker are enough. Otherwise the interrupt is retried
        // after each InterruptedException and given up only once the task is inactive.
        if (task != null)
            for (;;)
                try
                {
                    task.interrupt(new ICMCancelInterruption("aborting call"));
                    break;
                }
                catch (InterruptedException e)
                {
                    //retry
                }
                catch (ApplicationTaskInactiveException e)
                {
                    break;
                }
    }

    /**
     * Marks the contact handled when the call variable holds "yes", "true", "1", "t" or "y" in any
     * case; "Y" marks it, while "no" or a null value leaves it as it was. It never clears the
     * handled state.
     */
    private void synchSessionHandled()
    {
        if(SubsystemGED125.instance().icmCfg.getSessHandledFlag())
        {
            // mark the contact handled when the call variable says so
            String handled = callObj.getExpVariable(SESSION_HANDLED);
            if(handled!=null && (handled.equalsIgnoreCase("yes") ||
                        handled.equalsIgnoreCase("true")         ||
                        handled.equalsIgnoreCase("1")            ||
                        handled.equalsIgnoreCase("t")            ||
                        handled.equalsIgnoreCase("y")
                                                                    )
                )
                contact.getContext().setHandled();
        }
    }

    /**
     * Drives the whole call. It takes the ServiceControlCall from the ICM channel and runs the
     * optional initial workflow, then registers the callback and loops on the queue until a
     * connect succeeds, a release is processed, the call drops, ICM times out or the call is
     * aborted. Every path out of the loop other than those two breaks throws, and the finally
     * always cleans up the call object.
     */
    public void execute()
        throws WFRuntimeException
    {
        try
        {
            // set call id and task id
            callId = contact.getId();
            taskId = getID();
            // Java API object
            Object anObj = contact.getChannel(ICMChannel.class);
            if (anObj == null)
                throw new ChannelUnsupportedException("no ICM channel defined");
            anObj = channel.getICMCall();
            if (!(anObj instanceof ServiceControlCall))
                throw new ChannelUnsupportedException("ICM channel is invalid");
            callObj = (ServiceControlCall)anObj;
            // run initial script if exists
            try
            {
                // The initial workflow runs before the callback is registered, so no ICM request
                // can reach this task's queue while it runs. A workflow for which
                // Script.createTask returns null is skipped.
                if (initialWorkflow != null)
                {
                    WFWorkflowTask task = Script.createTask(initialWorkflow);
                    if (task != null)
                    {
                        if (initialVars != null)
                            Script.init(initialVars, task);
                        // run initial script
                        invokeWorkflow(task);
                        setVars();      // update CTI variables
                    }
                }
            }
            catch (ContactInactiveException e)
            {
                // rethrow exception
                setVars();
                throw e;
            }
            catch (ICMCancelInterruption e)
            {
                setVars();
                log.log(ICM_REQ_FAILED, ERROR,
                        new Object[]{
                                     "initial script: " + (initialWorkflow == null ?
                                        "none" :
                                        initialWorkflow.getName()),
                                     callId, contact.getImplId(), taskId, e });
                // can't cancel because it is not a request
                throw new GED125RuntimeException(Call.CAUSE_UNSPECIFIED);
            }
            catch (ApplicationInterruption e)
            {
                setVars();
                log.log(ICM_REQ_FAILED, ERROR,
                        new Object[]{
                                     "initial script: " + (initialWorkflow == null ?
                                        "none" :
                                        initialWorkflow.getName()),
                                     callId, contact.getImplId(), taskId, e });
                throw e;
            }
            catch (Exception e)
            {
                setVars();
                log.log(ICM_REQ_FAILED, ERROR,
                        new Object[]{
                                     "initial script: " + (initialWorkflow == null ?
                                        "none" :
                                        initialWorkflow.getName()),
                                     callId, contact.getImplId(), taskId, e });
                // can't reject because it is not a request
                synchronized (this)
                {
                    aborting = true;        // treat as aborted call
                }
                throw new GED125RuntimeException(Call.CAUSE_UNSPECIFIED);
            }
            // Applies a handled flag the initial workflow may have set in the call variables.
            synchSessionHandled();
            // must clear interrupt flag
            channel.isAborted0();
            // set Java API callback
            callObj.setCallback(new ServiceControlCallbackImpl());
            // Each pass takes at most one item from the queue and either handles it, leaves the
            // loop, or throws.
            for (;;)            // loop until call is dropped
            {                   // or exception is thrown
                Object obj = null;

                // Polling is skipped once the call is aborting or the contact is inactive; obj
                // then stays null and one of the exit branches below is taken.
                if (!aborting && contact.isActive())
                    try
                    {
                        // The poll runs as an interruptible action. When the task is interrupted,
                        // interrupt() queues the ApplicationInterruption and run() rethrows it on
                        // this thread, so cancels and aborts reach the code that is blocked
                        // waiting. The put is retried until it succeeds, and the thread's
                        // interrupt status is restored afterwards.
                        obj = getTask().doInterruptible(new InterruptibleAction()
                        {
                            public void interrupt(ApplicationInterruption i)
                            {
                                if (log.isEnabled(XDEBUG))
                                    log.debug(XDEBUG, "poll interrupted");
                                boolean interrupted = false;
                                for (;;)
                                    try
                                    {
                                        queue.put(i);
                                        break;
                                    }
                                    catch (InterruptedException e)
                                    {
                                        interrupted = true;
                                    }
                                if (interrupted)
                                    try
                                    {
                                        Thread.currentThread().interrupt();
                                    }
                                    catch (SecurityException e)
                                    {
                                        //ignore
                                    }
                            }

                            public Object run()
                                throws ApplicationException
                            {
                                for (;;)
                                    try
                                    {
                                        // Returns null when nothing arrives within the timeout. A
                                        // thread interrupt restarts the poll with the full
                                        // timeout, so the wait may be longer than timeoutInMSecs.
                                        Object obj = queue.poll(timeoutInMSecs);
                                        if (obj instanceof ApplicationInterruption)
                                            throw (ApplicationInterruption)obj;
                                        return obj;
                                    }
                                    catch (InterruptedException e)
                                    {
                                        //retry
                                    }
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt while entering the action starts the loop over, which
                        // checks again whether the call is aborting or inactive.
                        continue;
                    }
                if (log.isEnabled(DEBUG))
                    log.debug("queue.poll(" + timeoutInMSecs + "): ICM Message=" + obj + "," +
                        "Contact id=" + callId + "," + "Media id=" + contact.getImplId() + "," +
                        "Task id=" + taskId);
                // Extra check, just to make sure that the session is
                // really active
                synchSessionHandled();
                // A dropped call ends the task with ContactInactiveException even if a request was
                // just taken; that request is not answered.
                if (!contact.isActive())
                {
                    if (log.isEnabled(DEBUG))
                        log.debug("Call dropped before processing request: ICM Message=" + obj + "," +
                            "Contact id=" + callId + "," + "Media id=" + contact.getImplId() + "," +
                            "Task id=" + taskId);
                    // remove interruptibility flag
                    channel.isAborted0();
                    throw new ContactInactiveException
                        (anObj + " call dropped");
                }
                else if (aborting || obj == null)
                {
                    // A null poll result without aborting means ICM sent nothing in time. The flag
                    // makes later callbacks throw ServiceTimeoutException, and aborting the call
                    // object leads to the abort callback, which sets aborting so that a later pass
                    // exits.
                    if (!aborting)   // timeout waiting for ICM instructions
                    {
                        timeout = true;
                        log.log(ICM_TIMEOUT, new Object[]{ timeoutInMSecs, callId, contact.getImplId(), taskId });
                        // can't cancel because it is not a request
                        // timeout the call
                        callObj.abort(new ServiceTimeoutException("timeout waiting for ICM " +
                                " instructions"));
                        continue;   // because call was aborted and more events are likely
                    }
                    // call is aborting: terminate the task execution
                    if (log.isEnabled(DEBUG))
                        log.debug("Aborting call before processing request: ICM Message=" + obj + "," +
                            "Contact id=" + callId + "," + "Media id=" + contact.getImplId() + "," +
                            "Task id=" + taskId);
                    // The exit cause tells a timeout apart from any other abort, for example
                    // CAUSE_TIMEOUT after the timeout above and CAUSE_UNSPECIFIED after an abort
                    // callback alone.
                    if (timeout)
                        throw new GED125RuntimeException(Call.CAUSE_TIMEOUT);
                    else
                        throw new GED125RuntimeException(Call.CAUSE_UNSPECIFIED);
                }
                // connectToResource succeeds immediately
                else if (obj instanceof ConnectToResourceRequest)
                {
                    ((ConnectToResourceRequest)obj).connected();
                }
                // temporaryConnect is not supported
                else if (obj instanceof TemporaryConnectRequest)
                {
                    // Temporary connects are always rejected as a route that was not accepted.
                    TemporaryConnectRequest request = (TemporaryConnectRequest)obj;
                    request.reject(new RouteNotAcceptedException("TEMPORARY_CONNECT is not supported"));
                }
                // connect request touches active call fields
                else if (obj instanceof ConnectRequest)
                {
                    // Only a successful connect ends the loop; a failed one leaves the call under
                    // ICM control for its next instruction.
                    if (connectCall((ConnectRequest)obj))
                        break;
                }
                // script and microapp also touch active call fields
                else if (obj instanceof CiscoScriptRequest)
                {
                    runScript((CiscoScriptRequest)obj);
                }
                else if (obj instanceof MicroappPlay)
                {
                    runMicroapp((MicroappPlay)obj);
                }
                else if (obj instanceof MicroappCollectData)
                {
                    runMicroapp((MicroappCollectData)obj);
                }
                else if (obj instanceof MicroappMenu)
                {
                    runMicroapp((MicroappMenu)obj);
                }
                else if (obj instanceof ReleaseRequest)
                {
                    // A release always ends the loop after it is processed, whether or not the
                    // disconnect succeeded.
                    releaseCall((ReleaseRequest)obj);
                    break;
                }
            }
        }
        finally
        {
            // Runs on every exit, including exceptions, so the call object is always cleaned up
            // once the task stops.
            callObj.cleanup();
        }
    }

    // Java API callback
    private class ServiceControlCallbackImpl implements ServiceControlCallback
    {
        /**
         * Accepts an ICM RUN_SCRIPT on the API thread. After a timeout it throws; while aborting
         * it drops the request without an answer. The request must be a CiscoScriptRequest whose
         * script was found. Its id is recorded in the pending map before it is queued, so
         * runScript can tell it was not cancelled.
         */
        public void run(ScriptRequest req)
            throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)
                return;
            if (!(req instanceof CiscoScriptRequest))
                throw new InvalidScriptException("ScriptRequest is invalid");
            if (((CiscoScriptRequest)req).getScript() == null)
                throw new InvalidScriptException("unable to find script: " + req.getScriptId());
            // use invoke id to determine if old request
            final Long id = req.getId();
            try
            {
                // Put in the map first, so a cancel arriving between the two calls still finds the
                // entry.
                requests.put(id, req);
                queue.put(req);
            }
            catch (InterruptedException e)
            {
                // If queuing is interrupted, the entry is withdrawn under the map's lock and
                // waiters on the map are notified before the failure is reported to ICM.
                synchronized (requests)
                {
                    requests.remove(id);
                    requests.notifyAll();
                }
                throw new UnspecifiedServiceFailureException("ScriptRequest is not posted to queue", e);
            }
        }

        /**
         * Cancels a script request. If it is still pending, removing its entry is enough and it is
         * answered cancelled here. If it is running, a new interruption for its id is stored and
         * delivered to the task. Cancelling an id that is not running is refused with an
         * exception.
         */
        public void cancel(ScriptRequest req)
        throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)
                return;
            Long id = req.getId();
            // Lookup and removal are done under the map's lock, so a request is either cancelled
            // here or picked up by runScript, never both.
            synchronized (requests)     // lock for local access
            {
                Object orig = requests.remove(id);
                if (orig != null)           // cancelled before executing
                {
                    if (log.isEnabled(DEBUG))
                        log.debug(ICM_REQ_CANCELLED, new Object[]{ req, callId, contact.getImplId(), taskId, new ICMCancelInterruption(id) });
                    try
                    {
                        req.cancelled();
                    }
                    catch (IllegalStateException e)
                    {
                    }
                    return;
                }
            }
            // running request is cancelled
            synchronized (this)
            {
                ICMCancelInterruption i = null;
                // The check of currentInvokeId and the storing of the interruption use the task's
                // lock, the same lock runScript holds when it sets and clears the id, so the
                // interruption always matches the request that is running.
                synchronized (ICMApplicationTask.this)      // lock for local access
                {
                    if (currentInvokeId == null)
                        throw new RequestRefusedException("no script/microapp is running");
                    if (!id.equals(currentInvokeId))
                        throw new NotCancelledException("invoke id mismatch");
                    // create new interruption
                    i = new ICMCancelInterruption(id);
                    interruption = i;
                }
                ApplicationTask task = getTask();
                // interruption stays set: runScript answers cancelled() only if it still holds i
                // when i reaches it, and its finally withdraws it.
                if (task != null)
                {
                    while (true)
                        try
                        {
                            task.interrupt(i);
                            break;
                        }
                        catch (InterruptedException e)
                        {}      //retry
                        catch (ApplicationTaskInactiveException e)
                            { break; }
                }
            }
        }

        /**
         * Queues an ICM microapp request like a script request, recording its id first so a cancel
         * before execution can take it back. Timeout and abort checks come first, as in every
         * callback.
         */
        public void run(MicroappRequest req)
            throws ServiceControlException, MicroappException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)
                return;
            Long id = req.getId();
            try
            {
                requests.put(id, req);
                queue.put(req);
            }
            catch (InterruptedException e)
            {
                // A failed put removes the entry again so the request is not left pending with
                // nothing queued.
                synchronized (requests)
                {
                    requests.remove(id);
                    requests.notifyAll();
                }
                throw new UnspecifiedServiceFailureException("MicroappRequest is not posted to queue", e);
            }
        }

        /**
         * Cancels a microapp request with the same two cases as script cancel: a pending entry is
         * removed and answered cancelled here, and a running microapp gets a new interruption
         * stored and delivered to the task.
         */
        public void cancel(MicroappRequest req)
            throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)
                return;
            Long id = req.getId();
            // Locked so this check and runMicroapp's removal cannot both succeed for the same id.
            synchronized (requests)     // lock for local access
            {
                Object orig = requests.remove(id);
                if (orig != null)           // cancelled before executing
                {
                    if (log.isEnabled(DEBUG))
                        log.debug(ICM_REQ_CANCELLED, new Object[]{ req, callId, contact.getImplId(), taskId, new ICMCancelInterruption(id) });
                    try
                    {
                        req.cancelled();
                    }
                    catch (IllegalStateException e)
                    {
                    }
                    return;
                }
            }
            // running request is cancelled
            synchronized (this)
            {
                ICMCancelInterruption i = null;
                // Checks and records under the task's lock that the microapp to cancel is the one
                // running now.
                synchronized (ICMApplicationTask.this)      // lock for local access
                {
                    if (currentInvokeId == null)
                        throw new RequestRefusedException("no script/microapp is running");
                    if (!id.equals(currentInvokeId))
                        throw new NotCancelledException("invoke id mismatch");
                    // create new interruption
                    i = new ICMCancelInterruption(id);
                    interruption = i;
                }
                ApplicationTask task = getTask();
                // interruption stays set: runMicroapp answers cancelled() only if it still holds i
                // when i reaches it, and its finally withdraws it.
                if (task != null)
                {
                    while (true)
                        try
                        {
                            task.interrupt(i);
                            break;
                        }
                        catch (InterruptedException e)
                        {}      //retry
                        catch (ApplicationTaskInactiveException e)
                            { break; }
                }
            }
        }

        /**
         * Accepts an ICM CONNECT. Label types other than NORMAL, BUSY, RING and DEFAULT are
         * refused at once with RequestRefusedException and never queued. Connects are not recorded
         * in the pending map, so they cannot be cancelled.
         */
        public void connect(ConnectRequest req)
            throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)   // ignore new request if call is being aborted and no
                            // more request can be processed
                return;

            // validate label
            int labelType = req.getLabelType();
            if (labelType != Ged125MessageConstants.LABEL_TYPE_NORMAL &&
                labelType != Ged125MessageConstants.LABEL_TYPE_BUSY &&
                labelType != Ged125MessageConstants.LABEL_TYPE_RING &&
                labelType != Ged125MessageConstants.LABEL_TYPE_DEFAULT)
                throw new RequestRefusedException("invalid label type: " + labelType);

            // queue request
            try
            {
                // A failed put is reported to ICM as an unspecified service failure; nothing else
                // needs undoing.
                queue.put(req);
            }
            catch (InterruptedException e)
            {
                throw new UnspecifiedServiceFailureException
                    ("ConnectRequest is not posted to queue", e);
            }
        }

        /**
         * Accepts a connect-to-resource; execute acknowledges it as connected when it reaches the
         * front of the queue.
         */
        public void connectToResource(ConnectToResourceRequest req)
            throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)   // ignore new request if call is being aborted and no
                            // more request can be processed
                return;

            // queue request
            try
            {
                queue.put(req);
            }
            catch (InterruptedException e)
            {
                throw new UnspecifiedServiceFailureException
                ("ConnectToResourceRequest is not posted to queue", e);
            }
        }

        /**
         * Queued only so that execute can reject it in order with the other requests.
         */
        public void temporaryConnect(TemporaryConnectRequest req)
            throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)   // ignore new request if call is being aborted and no
                            // more request can be processed
                return;

            // queue request
            try
            {
                queue.put(req);
            }
            catch (InterruptedException e)
            {
                throw new UnspecifiedServiceFailureException
                ("TemporaryConnectRequest is not posted to queue", e);
            }
        }

        /**
         * Accepts an ICM RELEASE. Once execute processes it, the loop ends.
         */
        public void release(ReleaseRequest req)
            throws ServiceControlException
        {
            if (timeout)
                throw new ServiceTimeoutException("request is already timeout");
            if (aborting)   // ignore new request if call is being aborted and no
                            // more request can be processed
                return;

            // queue request
            try
            {
                queue.put(req);
            }
            catch (InterruptedException e)
            {
                throw new UnspecifiedServiceFailureException
                ("ReleaseRequest is not posted to queue", e);
            }
        }

        /**
         * Called by the ICM API when the call is aborted, including after execute aborts the call
         * object on a timeout.
         */
        public void abort()
        {
            ICMApplicationTask.this.abort();
        }
    }

    /**
     * Plays audio read from a URL as a prompt. The stream is opened when the object is built, so a
     * source that cannot be opened is reported while converting the media. It is decoded only when
     * the prompt is appended to a queue.
     */
    private class InnerInputStreamPrompt implements Playable
    {
        private String urlName;
        private InputStream stream;
        private Locale locale;

        public InnerInputStreamPrompt(String urlName, Locale locale)
            throws IOException
        {
            if (urlName == null)
                throw new NullPointerException("invalid null input stream");
            this.urlName = urlName;
            // Opens the stream at once; an IOException here reaches toPrompt, which reports it as
            // an UndefinedPromptException.
            stream = new URL(urlName).openStream();
            stream.available();
            this.locale = locale;
        }

        /**
         * Wraps the open stream as raw audio in the format of the prompt queue's RTP payload and
         * appends it. I/O and audio format failures are passed to the queue's prompt error
         * handling as an UndefinedPromptException naming the URL, instead of being thrown.
         */
        public void appendTo(PromptQueue queue, PromptContext context)
            throws PromptException
        {
            try
            {
                // The audio format comes from the queue's RTP payload, so the stream is read as
                // raw samples in that format.
                new InputStreamPrompt(new RawAudioInputStream(stream,
                    RTPProperties.Payload.toAudioFormat(queue.getRTPPayload())), locale)
                .appendTo(queue, context);
            }
            catch (IOException e)
            {
                queue.handlePromptError(new UndefinedPromptException(urlName));
            }
            catch (WrongAudioFormatException e)
            {
                queue.handlePromptError(new UndefinedPromptException(urlName));
            }
        }
    }
}
